/*
 * SearchView text listener that runs the activity's station search both on every text change and
 * on submit, so results follow typing. Exceptions from the search are logged by message and never
 * reach the SearchView.
 */
package com.bradalio.radio.ui;

import android.support.v7.widget.SearchView;

import com.bradalio.radio.util.Logger;

class ListRadioQueryListener implements SearchView.OnQueryTextListener {
    final ListRadioActivity activity;

    ListRadioQueryListener(ListRadioActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        try {
            Logger.debug(ListRadioActivity.TAG, "onQueryTextSubmit Str for Search: " + query);
            activity.searchStations(query);
        } catch (Exception ex) {
            Logger.error(Logger.makeLogTag(ListRadioQueryListener.class), ex.getMessage());
        }
        // True tells SearchView the submit was handled, so it takes no default action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newString) {
        try {
            Logger.debug(ListRadioActivity.TAG, "onQueryTextChange Str for Search: " + newString);
            activity.searchStations(newString);
        } catch (Exception ex) {
            Logger.error(Logger.makeLogTag(ListRadioQueryListener.class), ex.getMessage());
        }
        // False lets SearchView apply its default handling, such as showing suggestions.
        return false;
    }
}
