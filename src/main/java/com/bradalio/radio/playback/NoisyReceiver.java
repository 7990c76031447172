/*
 * Listens for the audio-becoming-noisy broadcast and, if the linked LocalPlayback is playing,
 * sends MusicService a CMD_PAUSE command through startService.
 */
package com.bradalio.radio.playback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.bradalio.radio.MusicService;
import com.bradalio.radio.util.Logger;

class NoisyReceiver extends BroadcastReceiver {
    final LocalPlayback player;

    NoisyReceiver(LocalPlayback player) {
        this.player = player;
    }

    // Asks the music service to pause when audio output becomes noisy (e.g. headphones unplugged)
    @Override
    public void onReceive(Context context, Intent intent) {
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            Logger.debug(LocalPlayback.TAG, "Headphones disconnected.");
            // isPlaying is also true while a play is pending on audio focus, so a pending start is
            // paused as well.
            if (player.isPlaying()) {
                Intent intentCmd = new Intent(context, MusicService.class);
                intentCmd.setAction("com.bradalio.radio.ACTION_CMD");
                intentCmd.putExtra("CMD_NAME", "CMD_PAUSE");
                player.context.startService(intentCmd);
            }
        }
    }
}
