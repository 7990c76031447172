/*
 * Reveals the hidden remark area and moves focus to its text field. In modes without that area,
 * remarkLayout is null and the click does nothing.
 */
package com.bradalio.radio.ui;

import android.view.View;
import android.widget.RelativeLayout;

class ShowRemarkLayoutListener implements View.OnClickListener {
    private final RatingDialog dialog;

    ShowRemarkLayoutListener(RatingDialog ratingDialog) {
        dialog = ratingDialog;
    }

    @Override
    public void onClick(View v) {
        RelativeLayout remarkLayout = dialog.remarkLayout;
        if (remarkLayout != null) {
            remarkLayout.setVisibility(View.VISIBLE);
            // Relies on remarkInput being set whenever remarkLayout is, since both are looked up
            // together in REMARK mode.
            dialog.remarkInput.requestFocus();
        }
    }
}
