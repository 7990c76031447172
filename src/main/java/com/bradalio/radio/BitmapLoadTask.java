/*
 * Decodes the image at a file path off the main thread into a downsampled bitmap and a 128x128
 * icon scaled from it. It stores the pair in the loader's cache under that path, then reports to
 * the callback on the main thread. Any failure makes doInBackground return null, which
 * onPostExecute turns into an onFailed call.
 */
package com.bradalio.radio;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.bradalio.radio.util.BitmapUtils;
import com.bradalio.radio.util.Logger;

/**
* Loads a bitmap and its icon in the background and puts both into the loader's cache.
*/
class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap[]> {
    final ArtworkLoader loader;
    final ArtworkLoader.BitmapCallback callback;
    final String path;

    BitmapLoadTask(ArtworkLoader loader, String key, ArtworkLoader.BitmapCallback callback) {
        super();
        this.loader = loader;
        this.path = key;
        this.callback = callback;
    }

    @Override protected Bitmap[] doInBackground(Void[] param) {
        Bitmap[] bitmaps;
        try {
            Bitmap fullBitmap = BitmapUtils.decodeSampled(path, 800, 480);
            Bitmap icon = BitmapUtils.scale(fullBitmap, 128, 128);
            bitmaps = new Bitmap[]{fullBitmap, icon};
            // The path is the cache key, so a later load of the same path replaces the earlier
            // entry.
            loader.cache.put(path, bitmaps);
        } catch (OutOfMemoryError | Exception e) {
            // OutOfMemoryError is caught too, so a huge image ends as an onFailed report rather
            // than a crash on the worker thread.
            return null;
        }

        Logger.d(ArtworkLoader.TAG, "doInBackground: putting bitmap in cache. cache size=" + loader.cache.size());
        return bitmaps;
    }

    @Override protected void onPostExecute(Bitmap[] bitmaps){
        if (bitmaps == null) {
            callback.onFailed(path, new IllegalArgumentException("got null bitmaps"));
        } else {
            callback.onLoaded(path, bitmaps[0], bitmaps[1]);
        }
    }

}
