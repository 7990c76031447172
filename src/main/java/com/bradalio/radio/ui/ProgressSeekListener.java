/*
 * Keeps the seek bar, elapsed-time label and player in step. Touching the bar stops periodic
 * progress updates, and releasing it seeks to the chosen position and restarts them.
 */
package com.bradalio.radio.ui;

import android.support.v4.media.session.MediaControllerCompat;
import android.text.format.DateUtils;
import android.widget.SeekBar;

class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final FullScreenPlayerActivity activity;

    ProgressSeekListener(FullScreenPlayerActivity fullScreenPlayerActivity) {
        this.activity = fullScreenPlayerActivity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is in milliseconds: 125000 becomes 125 seconds, shown as "02:05". This runs for
        // user drags and programmatic changes alike.
        activity.startTimeText.setText(DateUtils.formatElapsedTime(progress / 1000));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.stopProgressUpdates();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks to the released position in milliseconds, then resumes the periodic updates.
        MediaControllerCompat.getMediaController(activity).getTransportControls().seekTo(seekBar.getProgress());
        activity.startProgressUpdates();
    }
}
