/*
 * Item callback that shows a loaded media item's description title as an error through the
 * fragment's callbacks.
 */
package com.bradalio.radio.ui;

import android.support.v4.media.MediaBrowserCompat;

class MediaItemCallback extends MediaBrowserCompat.ItemCallback {
    final StationListFragment fragment;

    MediaItemCallback(StationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemLoaded(MediaBrowserCompat.MediaItem item) {
        fragment.callbacks.showError(item.getDescription().getTitle());
    }
}
