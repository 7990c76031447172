/*
 * Touch listener that, on any touch event it receives, shows the activity's progress bar, opens
 * ListRadioActivity and finishes InstructionActivity.
 */
package com.bradalio.radio.ui;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

class InstructionTouchListener implements View.OnTouchListener {
    final InstructionActivity activity;

    InstructionTouchListener(InstructionActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        activity.progressBar.setVisibility(View.VISIBLE);
        Intent intent = new Intent(activity, ListRadioActivity.class);
        activity.startActivity(intent);
        activity.finish();
        // Returning false leaves the event unconsumed for the view.
        return false;
    }
}
