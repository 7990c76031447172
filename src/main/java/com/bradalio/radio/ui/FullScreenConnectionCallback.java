/*
 * Connection callback of the full-screen player's media browser: once connected it hands the
 * browser's session token to FullScreenPlayerActivity.connectSession. A RemoteException from that
 * call is logged, and the activity stays without a connected controller.
 */
package com.bradalio.radio.ui;

import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;

import com.bradalio.radio.util.Logger;

class FullScreenConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
    private final FullScreenPlayerActivity activity;

    FullScreenConnectionCallback(FullScreenPlayerActivity fullScreenPlayerActivity) {
        this.activity = fullScreenPlayerActivity;
    }

    // Called once the media browser has connected
    @Override
    public void onConnected() {
        Logger.log(FullScreenPlayerActivity.TAG, "onConnected");
        try {
            // A RemoteException while connecting is only logged. No retry happens here.
            activity.connectSession(activity.mediaBrowser.getSessionToken());
        } catch (RemoteException e) {
            Logger.log(FullScreenPlayerActivity.TAG, e, "could not connect media controller");
        }
    }
}
