/*
 * This receiver keeps the service's isConnectedToCar flag in step with the Android Auto connection
 * broadcasts and logs each change.
 */
package com.bradalio.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradalio.radio.util.Logger;

/**
 * Android AutoConnection
 */
class AutoConnectionReceiver extends BroadcastReceiver {

    final MusicService service;

    AutoConnectionReceiver(MusicService musicService) {
        this.service = musicService;
    }

    /**
     * Check connection with android auto
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String connectionStatus = intent.getStringExtra("media_connection_status");
        // The flag is true only for the exact value "media_connected". A missing extra gives null,
        // so the flag becomes false.
        service.isConnectedToCar = "media_connected".equals(connectionStatus);
        Logger.info(MusicService.TAG, "Connection event to Android Auto: ", connectionStatus,
                " isConnectedToCar=", service.isConnectedToCar);
    }
}
