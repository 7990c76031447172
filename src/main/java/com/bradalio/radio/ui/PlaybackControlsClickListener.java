/*
 * Forwards every click to the fragment's showRecordMenu and passes the clicked view along.
 */
package com.bradalio.radio.ui;

import android.view.View;

/**
 * The mini player's records button: opens the menu for the playing record.
 */
class PlaybackControlsClickListener implements View.OnClickListener {
    final PlaybackControlsFragment fragment;

    PlaybackControlsClickListener(PlaybackControlsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showRecordMenu(v);
    }
}
