/*
 * Sends skip-to-previous through the media controller attached to the activity. As with the next
 * button, that controller must be set before any click arrives.
 */
package com.bradalio.radio.ui;

import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

class PreviousClickListener implements View.OnClickListener {
    private final FullScreenPlayerActivity activity;

    PreviousClickListener(FullScreenPlayerActivity fullScreenPlayerActivity) {
        this.activity = fullScreenPlayerActivity;
    }

    @Override
    public void onClick(View view) {
        MediaControllerCompat.getMediaController(activity).getTransportControls().skipToPrevious();
    }
}
