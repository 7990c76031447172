/*
 * Stores SEND_FRIEND_NO_THANKS, a state for which checkRatingPrompt never shows another prompt.
 * Saving before dismissing sets actionTaken, so onStop adds nothing.
 */
package com.bradalio.radio.ui;

import android.view.View;

class FriendNoThanksListener implements View.OnClickListener {
    private final RatingDialog dialog;

    FriendNoThanksListener(RatingDialog ratingDialog) {
        dialog = ratingDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.saveAction(dialog.preferences, RatingDialog.ActionState.SEND_FRIEND_NO_THANKS);
        dialog.dismiss();
    }
}
