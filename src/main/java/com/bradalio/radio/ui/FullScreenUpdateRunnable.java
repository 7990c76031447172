/*
 * Refreshes the player's playback position through FullScreenPlayerActivity.updatePlaybackPosition
 * each time it is run.
 */
package com.bradalio.radio.ui;

class FullScreenUpdateRunnable implements Runnable {
    private final FullScreenPlayerActivity activity;

    FullScreenUpdateRunnable(FullScreenPlayerActivity fullScreenPlayerActivity) {
        this.activity = fullScreenPlayerActivity;
    }

    @Override
    public void run() {
        activity.updatePlaybackPosition();
    }
}
