/*
 * Play/pause button of the full-screen player: it reads the session's current playback state and
 * sends play or pause through the transport controls. It also starts or stops the activity's
 * progress updates to match.
 */
package com.bradalio.radio.ui;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.bradalio.radio.util.Logger;

class FullScreenPlayPauseListener implements View.OnClickListener {
    private final FullScreenPlayerActivity activity;

    FullScreenPlayPauseListener(FullScreenPlayerActivity fullScreenPlayerActivity) {
        this.activity = fullScreenPlayerActivity;
    }

    @Override
    public void onClick(View view) {
        // Nothing happens while the controller has no playback state.
        PlaybackStateCompat stateObj = MediaControllerCompat.getMediaController(activity).getPlaybackState();
        if (stateObj != null) {
            // The controller is looked up again for the transport controls instead of reusing the
            // first lookup.
            MediaControllerCompat.TransportControls controller = MediaControllerCompat.getMediaController(activity).getTransportControls();

            final int state = stateObj.getState();
            // pause/stop -> playback and vice versa
            if (state == PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_STOPPED) {
                controller.play();
                // Progress updates follow the toggle: they start when playback resumes and stop
                // when it pauses.
                activity.startProgressUpdates();
            } else if (state == PlaybackStateCompat.STATE_PLAYING ||
                    state == PlaybackStateCompat.STATE_BUFFERING) {
                controller.pause();
                activity.stopProgressUpdates();
            } else {
                // Other states, such as none, connecting or error, send no command and only log
                // the state.
                Logger.log(FullScreenPlayerActivity.TAG, "onClick with state ", stateObj.getState());
            }
        }
    }
}
