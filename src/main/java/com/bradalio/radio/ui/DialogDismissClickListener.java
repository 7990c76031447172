/*
 * Click handler that closes a RatingDialog and then has that dialog open the store rating through
 * rateOnStore.
 */
package com.bradalio.radio.ui;

import android.view.View;

class DialogDismissClickListener implements View.OnClickListener {
    final RatingDialog dialog;

    DialogDismissClickListener(RatingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        dialog.rateOnStore();
    }
}
