/*
 * Hands the media browser's session token to the owning activity once the browser connects, so the
 * activity can build its media controller. If that step throws a RemoteException, the error is
 * logged and the playback controls are hidden.
 */
package com.bradalio.radio.ui;

import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;

import com.bradalio.radio.util.Logger;

/**
 * Connects the media controller once the media browser is connected.
 */
class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {

    final MediaBrowserActivity outer;

    MediaBrowserConnectionCallback(MediaBrowserActivity mediaBrowserActivity) {
        outer = mediaBrowserActivity;
    }

    @Override
    public void onConnected() {
        Logger.log(MediaBrowserActivity.TAG, "onConnected");
        try {
            outer.connectController(outer.mediaBrowser.getSessionToken());
        } catch (RemoteException e) {
            Logger.logError(MediaBrowserActivity.TAG, e, "could not connect media controller");
            outer.hidePlaybackControls();
        }
    }
}
