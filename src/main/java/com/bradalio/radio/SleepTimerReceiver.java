/*
 * When the sleep timer broadcast arrives, playback stops without an error message.
 */
package com.bradalio.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Let's sleep for a while
 */
class SleepTimerReceiver extends BroadcastReceiver {

    final MusicService service;

    SleepTimerReceiver (MusicService musicService) {
        this.service = musicService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();
        final String action = intent.getAction();
        // Only this action stops playback. Any other action is ignored.
        if (action.equals("com.bradalio.radio.Intent.MESSAGE_SLEEP")) {
            // A null argument means the stop carries no error message, unlike the metadata-error
            // path.
            service.playbackManager.handleStopRequest(null);
        }
    }


}
