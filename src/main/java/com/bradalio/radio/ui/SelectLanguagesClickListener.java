/*
 * Click listener for the language dialog buttons. Cancel leaves at once; yes writes and saves the
 * selection only when the activity has flagged a change, then leaves. Other view ids do nothing.
 */
package com.bradalio.radio.ui;

import android.view.View;

import com.bradalio.radio.R;

class SelectLanguagesClickListener implements View.OnClickListener {

    final SelectLanguagesActivity activity;

    SelectLanguagesClickListener(SelectLanguagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.id_cancel:
                activity.leaveActivity();
                break;
            case R.id.id_yes:
                if (activity.mLanguagesChanged) {
                    // The flag is cleared before saving, so a second yes with no new changes skips
                    // the save.
                    activity.mLanguagesChanged = false;
                    activity.copySelectionTo(activity.languageStore.getLanguages());
                    activity.languageStore.saveLanguages(activity);
                }
                activity.leaveActivity();
                break;
        }
    }
}
