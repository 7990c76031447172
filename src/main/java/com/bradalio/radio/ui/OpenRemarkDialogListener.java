/*
 * Swaps the rating prompt for the remark prompt. It dismisses the current dialog and shows a new
 * RatingDialog with a MODE_DIALOG argument of REMARK, tagged "RatingDialog2", on the host
 * activity's fragment manager.
 */
package com.bradalio.radio.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

class OpenRemarkDialogListener implements View.OnClickListener {
    private final RatingDialog dialog;

    OpenRemarkDialogListener(RatingDialog ratingDialog) {
        dialog = ratingDialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        FragmentManager fm = dialog.getActivity().getSupportFragmentManager();

        RatingDialog dialogFragment = new RatingDialog();
        Bundle arguments = new Bundle();
        arguments.putSerializable("MODE_DIALOG", RatingDialog.DialogMode.REMARK);
        dialogFragment.setArguments(arguments);

        dialogFragment.show(fm, "RatingDialog2");
    }
}
