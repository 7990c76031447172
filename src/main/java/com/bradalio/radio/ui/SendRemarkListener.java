/*
 * Stores SEND_REMARK, which delays the next rating request by remarkDelayDays. It then dismisses
 * the dialog and hands the typed remark to sendRemarkEmail.
 */
package com.bradalio.radio.ui;

import android.view.View;

class SendRemarkListener implements View.OnClickListener {
    private final RatingDialog dialog;

    SendRemarkListener(RatingDialog ratingDialog) {
        dialog = ratingDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.saveAction(dialog.preferences, RatingDialog.ActionState.SEND_REMARK);
        dialog.dismiss();
        dialog.sendRemarkEmail();

    }
}
