/*
 * Posts a CastIconUpdater to a Handler 1000 ms after each cast state change, so every change
 * schedules its own delayed icon update. The no-argument Handler binds to the Looper of the thread
 * that constructs this object.
 */
package com.bradalio.radio.ui;

import android.os.Handler;

/**
 * Told when the cast state changes; updates the cast icon a moment later (CastIconUpdater).
 */
class CastStateChangeHandler {

    final BaseActivity activity;
    private final Handler handler = new Handler();

    CastStateChangeHandler(BaseActivity activity) {
        this.activity = activity;
    }

    void onCastStateChanged(int newState) {
        handler.postDelayed(new CastIconUpdater(this), 1000);
    }
}
