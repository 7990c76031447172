/*
 * Passes media session events to FullScreenPlayerActivity. New metadata updates the description
 * and duration, and a playback state change is logged and handed to updatePlaybackState.
 */
package com.bradalio.radio.ui;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.bradalio.radio.util.Logger;

class PlayerCallback extends MediaControllerCompat.Callback {
    private final FullScreenPlayerActivity activity;

    PlayerCallback(FullScreenPlayerActivity fullScreenPlayerActivity) {
        this.activity = fullScreenPlayerActivity;
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        // Null metadata is ignored, leaving the previous display. Both updates share one try that
        // also catches OutOfMemoryError, so a failure is only printed; if the description update
        // throws, the duration update is skipped.
        if (metadata != null) {
            try {
                activity.updateMediaDescription(metadata.getDescription());
                activity.updateDuration(metadata);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        Logger.log(FullScreenPlayerActivity.TAG, "onPlaybackstate changed", state);
        activity.updatePlaybackState(state);
    }
}
