package com.bradalio.radio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradalio.radio.util.NetworkUtils;

class NetworkStateReceiver extends BroadcastReceiver {

    final StationListFragment activity;
    /**
     * Last seen connectivity. It starts false, so the first online broadcast counts as a change.
     */
    private boolean connected = false;

    NetworkStateReceiver(StationListFragment activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored until the fragment has a media id, and while ignored they do not
        // update connected.
        if (activity.mediaId == null) {
            return;
        }

        boolean isConnected = NetworkUtils.isOnline(context);
        if (isConnected != connected) {
            connected = isConnected;
            activity.checkForUserVisibleErrors(false);
            // Only reconnection redraws the list. Both directions re-run the error check.
            if (isConnected) {
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
