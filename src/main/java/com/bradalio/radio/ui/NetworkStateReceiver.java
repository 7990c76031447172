/*
 * Broadcast receiver that watches connectivity for a StationListFragment and acts only when the
 * online state flips: it rechecks user-visible errors and refreshes the list once back online.
 */
package com.bradalio.radio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradalio.radio.util.NetworkUtils;

class NetworkStateReceiver extends BroadcastReceiver {

    final StationListFragment fragment;
    /**
     * Starts false, so the first broadcast seen while online counts as a change.
     */
    private boolean connected = false;

    NetworkStateReceiver(StationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignored until the fragment has a media id, and the state is not tracked meanwhile.
        if (fragment.mediaId == null) {
            return;
        }

        boolean isConnected = NetworkUtils.isOnline(context);
        if (isConnected != connected) {
            connected = isConnected;
            fragment.checkForUserVisibleErrors(false);
            if (isConnected) {
                fragment.adapter.notifyDataSetChanged();
            }
        }
    }
}
