/*
 * Keeps one process-wide loader whose cache maps an art URL to a pair of bitmaps: the full image
 * at index 0 and the icon at index 1. fetch answers from that cache when it can, and otherwise
 * hands the URL and callback to a background load task. getCachedBitmap only reads the cache and
 * never starts a load.
 */
package com.bradalio.radio;

import android.graphics.Bitmap;

import com.bradalio.radio.util.Logger;

/**
 * Loads station art in the background and keeps it, with a small icon, in an LRU cache.
 */
public final class ArtworkLoader {

    static final String TAG = Logger.makeLogTag(ArtworkLoader.class);

    private static final int MAX_CACHE_SIZE = 12 * 1024 * 1024;

    private static final ArtworkLoader instance = new ArtworkLoader();

    final BitmapLruCache cache;

    public static ArtworkLoader getInstance() {
        return instance;
    }

    private ArtworkLoader() {
        // Caps the cache at 12 MiB or a quarter of the heap limit, whichever is smaller, so a 32
        // MiB heap gives 8 MiB. The long result is never above 12 MiB, so the int cast cannot
        // overflow.
        int maxSize = (int) Math.min(MAX_CACHE_SIZE, Runtime.getRuntime().maxMemory() / 4);
        cache = new BitmapLruCache(this, maxSize);
    }

    /** The full-size art for url, or null when it is not cached. */
    public Bitmap getCachedBitmap(String url) {
        Bitmap[] bitmaps = cache.get(url);
        return bitmaps == null ? null : bitmaps[0];
    }

    /** Loads url into the cache. */
    public void fetch(String url) {
        fetch(url, new BitmapCallback() {});
    }

    /** Answers at once from the cache, otherwise loads url in the background. */
    public void fetch(String url, BitmapCallback callback) {
        Bitmap[] bitmaps = cache.get(url);
        if (bitmaps != null) {
            callback.onLoaded(url, bitmaps[0], bitmaps[1]);
            return;
        }
        new BitmapLoadTask(this, url, callback).execute();
    }

    public abstract static class BitmapCallback {
        public void onLoaded(String url, Bitmap bitmap, Bitmap icon) {
        }

        public void onFailed(String url, Exception e) {
            Logger.e(TAG, "Could not load art from ", url, ": ", e);
        }
    }
}
