/*
 * Media controller callback that passes playback-state and metadata changes, unchanged, to the
 * PlaybackControlsFragment's update methods, one call for each. It holds the fragment strongly, so
 * the fragment stays alive as long as this callback is referenced.
 */
package com.bradalio.radio.ui;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/**
 * Passes the session's state and metadata changes on to the mini player.
 */
class PlaybackMediaControllerCallback extends MediaControllerCompat.Callback {
    final PlaybackControlsFragment fragment;

    PlaybackMediaControllerCallback(PlaybackControlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        fragment.updatePlaybackState(state);
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        fragment.updateMetadata(metadata);
    }
}
