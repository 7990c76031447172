/*
 * When connectivity comes back, playback of the last stored music id resumes and the service is
 * started again. Offline events are only logged.
 */
package com.bradalio.radio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.NetworkUtils;

/**
 * Network change detection
 */
class NetworkChangeReceiver extends BroadcastReceiver {

    final MusicService service;

    NetworkChangeReceiver (MusicService musicService) {
        this.service = musicService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (NetworkUtils.isOnline(context)) {
                // A missing preference defaults to "none". Both "none" and "empty" mean there is
                // nothing to resume.
                String currentMusic = service.preferences.getString("key_current_music", "none");
                if (!(currentMusic.equals("empty"))) {
                    if (!(currentMusic.equals("none"))) {
                        // The id is set before handlePlayRequest, so the play request uses this
                        // music.
                        service.playbackManager.setCurrentMusicId(currentMusic);
                        service.playbackManager.handlePlayRequest();
                        service.startService(new Intent(service.getApplicationContext(), MusicService.class));
                    }
                }
                Logger.info(MusicService.TAG, "NetworkHelper isOnline");
            } else {
                Logger.info(MusicService.TAG, "NetworkHelper offOnline");
            }

        } catch (Exception e) {
            Logger.error(MusicService.TAG, e.toString());
        }
    }
}
