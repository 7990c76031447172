package com.bradalio.radio;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
* Cache entries are dynamically added and evicted on an LRU (least-recently-used) basis.
*/
class BitmapLruCache extends LruCache<String, Bitmap[]> {

    final ArtworkLoader loader;

    BitmapLruCache(ArtworkLoader loader, int maxSizeBytes) {
        super(maxSizeBytes);
        this.loader = loader;
    }

    // returns the size (in bytes) of both bitmaps of an entry.
    @Override
    protected int sizeOf(String key, Bitmap[] value) {
        // Size is both bitmaps' byte counts together, so maxSizeBytes limits bytes, not entries.
        // Each value must hold two non-null bitmaps.
        return value[0].getByteCount() + value[1].getByteCount();
    }
}
