/*
 * Opens FullScreenPlayerActivity from the mini player and passes along the session's current media
 * description when one is available.
 */
package com.bradalio.radio.ui;

import android.content.Intent;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

/**
 * A tap on the mini player opens the full-screen player for the playing station.
 */
class FullScreenClickListener implements View.OnClickListener {
    private final PlaybackControlsFragment fragment;

    FullScreenClickListener(PlaybackControlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // SINGLE_TOP reuses a full-screen player that is already on top of the task instead of
        // stacking a second one.
        Intent intent = new Intent(fragment.getActivity(), FullScreenPlayerActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(fragment.getActivity());
        // With no controller connected yet, or no metadata, the player opens without the
        // description extra.
        MediaMetadataCompat metadata = controller == null ? null : controller.getMetadata();
        if (metadata != null) {
            intent.putExtra(ListRadioActivity.EXTRA_CURRENT_MEDIA_DESCRIPTION, metadata.getDescription());
        }
        // Started through the fragment, so the fragment's host activity launches the player.
        fragment.startActivity(intent);
    }
}
