/*
 * Both callbacks base the decision on host.hasMetadata() rather than on the values they receive.
 * When metadata is present, the controls are shown. When it is absent, the controls are hidden and
 * a debug line is logged. A playback state change therefore shows the controls whenever metadata
 * exists, even if playback has stopped.
 */
package com.bradalio.radio.ui;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.bradalio.radio.util.Logger;

// Shows or hides the playback controls on controller events.
class MediaControllerCallback extends MediaControllerCompat.Callback {
    final MediaBrowserActivity host;

    MediaControllerCallback(MediaBrowserActivity mediaBrowserActivity) {
        this.host = mediaBrowserActivity;
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        if (host.hasMetadata()) {
            host.showPlaybackControls();
        } else {
            Logger.d(MediaBrowserActivity.TAG,
                    "mediaControllerCallback.onMetadataChanged: " +
                            "hiding controls because metadata is null");
            host.hidePlaybackControls();
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        if (host.hasMetadata()) {
            host.showPlaybackControls();
        } else {
            Logger.d(MediaBrowserActivity.TAG,
                    "mediaControllerCallback.onPlaybackStateChanged: " +
                            "hiding controls because state is ", state.getState());
            host.hidePlaybackControls();
        }
    }
}
