/*
 * List item click listener that toggles the tapped row in SelectGenresActivity, passing the row's
 * view and position.
 */
package com.bradalio.radio.ui;

import android.view.View;
import android.widget.AdapterView;

class SelectGenresItemClickListener implements AdapterView.OnItemClickListener {
    final SelectGenresActivity activity;

    SelectGenresItemClickListener(SelectGenresActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        activity.toggleRow(view, i);
    }
}
