/*
 * Stores REMARK_NO_THANKS, after which checkRatingPrompt shows no further prompts, then dismisses
 * the dialog.
 */
package com.bradalio.radio.ui;

import android.view.View;

class RemarkNoThanksListener implements View.OnClickListener {
    private final RatingDialog dialog;

    RemarkNoThanksListener(RatingDialog ratingDialog) {
        dialog = ratingDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.saveAction(dialog.preferences, RatingDialog.ActionState.REMARK_NO_THANKS);
        dialog.dismiss();
    }
}
