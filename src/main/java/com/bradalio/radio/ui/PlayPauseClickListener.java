/*
 * Handles the play/pause button of PlaybackControlsFragment. It reads the current playback state
 * from the activity's media controller and notifies the fragment's navigator. It then asks the
 * fragment to play when playback is paused, stopped or absent, and to pause when it is playing,
 * buffering or connecting.
 */
package com.bradalio.radio.ui;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.bradalio.radio.R;
import com.bradalio.radio.util.Logger;

class PlayPauseClickListener implements View.OnClickListener {
    final PlaybackControlsFragment fragment;

    PlayPauseClickListener(PlaybackControlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PlaybackStateCompat stateObj =
                MediaControllerCompat.getMediaController(fragment.getActivity()).getPlaybackState();
        // A null playback state counts as STATE_NONE, so the press starts playback.
        final int state = stateObj == null ?
                PlaybackStateCompat.STATE_NONE : stateObj.getState();
        Logger.debug(PlaybackControlsFragment.TAG, "Button pressed, in state " + state);
        if (v.getId() == R.id.play_pause) {
            fragment.navigator.onPlayPausePressed();
            Logger.debug(PlaybackControlsFragment.TAG, "Play button pressed, in state " + state);
            // Other states, such as ERROR, leave playback as it is, although the navigator has
            // already been told of the press.
            if (state == PlaybackStateCompat.STATE_PAUSED || state == PlaybackStateCompat.STATE_STOPPED || state == PlaybackStateCompat.STATE_NONE) {
                fragment.play();
            } else if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_CONNECTING) {
                fragment.pause();
            }
        }
    }
}
