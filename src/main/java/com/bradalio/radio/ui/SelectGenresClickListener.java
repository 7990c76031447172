/*
 * Click listener for the genre dialog buttons: cancel goes back without saving, yes saves the
 * selection before going back, and other views are ignored.
 */
package com.bradalio.radio.ui;

import android.view.View;

import com.bradalio.radio.R;

class SelectGenresClickListener implements View.OnClickListener {
    final SelectGenresActivity activity;

    SelectGenresClickListener(SelectGenresActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.id_cancel) {
            activity.onBackPressed();
        }

        if (id == R.id.id_yes) {
            activity.saveSelection();
            activity.onBackPressed();
        }

    }
}
