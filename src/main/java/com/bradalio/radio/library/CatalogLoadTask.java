/*
 * Runs catalog.initialize() on an AsyncTask background thread. It then reads the catalog's state
 * and passes true to the callback only when that state is INITIALIZED. The callback runs on the
 * main thread, and a null callback is skipped.
 */
package com.bradalio.radio.library;

import android.os.AsyncTask;

class CatalogLoadTask extends AsyncTask<Void, Void, MusicProvider.InitState> {
    final MusicProvider catalog;
    final MusicProvider.LoadCallback callback;

    CatalogLoadTask(MusicProvider catalog, MusicProvider.LoadCallback callback) {
        this.catalog = catalog;
        this.callback = callback;
    }

    @Override
    protected MusicProvider.InitState doInBackground(Void... params) {
        catalog.initialize();
        return catalog.state;
    }

    @Override
    protected void onPostExecute(MusicProvider.InitState current) {
        if (callback != null) {
            callback.onLoaded(current == MusicProvider.InitState.INITIALIZED);
        }
    }

}
