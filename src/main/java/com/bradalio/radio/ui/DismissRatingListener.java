/*
 * Closes the rating dialog without saving an action, so the dialog's own onStop stores the
 * postponed state for its mode.
 */
package com.bradalio.radio.ui;

import android.view.View;

class DismissRatingListener implements View.OnClickListener {
    private final RatingDialog dialog;

    DismissRatingListener(RatingDialog ratingDialog) {
        dialog = ratingDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
