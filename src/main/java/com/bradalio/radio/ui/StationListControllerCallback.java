/*
 * Media controller callback for the station list. Every metadata or playback change redraws the
 * list through the fragment's adapter. Playback changes also run the fragment's user-visible error
 * check first and may hide its progress bar. The callback reads the fragment's adapter and
 * progressBar fields directly, so both must be set before any change arrives.
 */
package com.bradalio.radio.ui;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import com.bradalio.radio.util.Logger;

class StationListControllerCallback extends MediaControllerCompat.Callback {

    final StationListFragment fragment;

    StationListControllerCallback(StationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMetadataChanged(MediaMetadataCompat metadata) {
        super.onMetadataChanged(metadata);
        // Null metadata is ignored once the superclass has been called.
        if (metadata == null) {
            return;
        }
        // Any exception or OutOfMemoryError in this block is printed and swallowed, so one bad
        // update cannot break the callback.
        try {
            metadata.getString("__SOURCE__");

            fragment.adapter.notifyDataSetChanged();
        } catch (Exception | OutOfMemoryError ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        super.onPlaybackStateChanged(state);
        Logger.debug(StationListFragment.logTag, "Received state change: ", state);

        // The error check runs before the spinner and list updates, on every state change.
        fragment.checkForUserVisibleErrors(false);

        // The spinner hides once playback is playing, paused or stopped. Other states, such as
        // buffering, leave it as it is. Every state change redraws the list.
        if (state.getState() == PlaybackStateCompat.STATE_PLAYING || state.getState() == PlaybackStateCompat.STATE_PAUSED || state.getState() == PlaybackStateCompat.STATE_STOPPED) {
            fragment.progressBar.setVisibility(View.GONE);
        }


        fragment.adapter.notifyDataSetChanged();
    }

}
