/*
 * Posts the activity's progress-update runnable to its mHandler, so the update runs on that
 * handler's thread rather than the caller's.
 */
package com.bradalio.radio.ui;

class HandlerPostRunnable implements Runnable {
    private final FullScreenPlayerActivity activity;

    HandlerPostRunnable(FullScreenPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.mHandler.post(activity.updateProgressRunnable);
    }
}
