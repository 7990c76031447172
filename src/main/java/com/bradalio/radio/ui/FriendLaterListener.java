/*
 * Stores SEND_FRIEND_LATER, so checkRatingPrompt offers sharing again once more than
 * friendLaterDelayDays (5 by default) have passed, then closes the dialog.
 */
package com.bradalio.radio.ui;

import android.view.View;

class FriendLaterListener implements View.OnClickListener {
    private final RatingDialog dialog;

    FriendLaterListener(RatingDialog ratingDialog) {
        dialog = ratingDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.saveAction(dialog.preferences, RatingDialog.ActionState.SEND_FRIEND_LATER);
        dialog.dismiss();
    }
}
