/*
 * Handles the two buttons of SelectBitrateActivity. Confirm saves the chosen bitrates and then
 * leaves through onBackPressed, cancel only leaves, and clicks from any other view id are ignored.
 */
package com.bradalio.radio.ui;

import android.view.View;

import com.bradalio.radio.R;

class BitrateButtonsListener implements View.OnClickListener {
    private final SelectBitrateActivity activity;

    BitrateButtonsListener(SelectBitrateActivity selectBitrateActivity) {
        this.activity = selectBitrateActivity;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.id_yes:
                activity.saveBitrates();
                activity.onBackPressed();
                break;
            case R.id.id_cancel:
                activity.onBackPressed();
                break;
            default:
                break;
        }
    }
}
