/*
 * Stores SEND_FRIEND, which ends all future prompts. It then dismisses the dialog and opens the
 * share chooser through shareApp.
 */
package com.bradalio.radio.ui;

import android.view.View;

class ShareFriendListener implements View.OnClickListener {
    private final RatingDialog dialog;

    ShareFriendListener(RatingDialog ratingDialog) {
        dialog = ratingDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.saveAction(dialog.preferences, RatingDialog.ActionState.SEND_FRIEND);
        dialog.dismiss();
        dialog.shareApp();

    }
}
