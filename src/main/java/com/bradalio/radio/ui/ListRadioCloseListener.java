/*
 * SearchView close listener that only logs the close; returning false lets SearchView carry out
 * its own close handling.
 */
package com.bradalio.radio.ui;

import android.support.v7.widget.SearchView;

import com.bradalio.radio.util.Logger;

class ListRadioCloseListener implements SearchView.OnCloseListener {
    final ListRadioActivity activity;

    ListRadioCloseListener(ListRadioActivity activity) {
        this.activity = activity;
    }


    @Override
    public boolean onClose() {
        Logger.debug(ListRadioActivity.TAG, "OnCloseListener onClose");
        return false; //need default close
    }
}
