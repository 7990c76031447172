/*
 * Change listener that writes a preference's new value into its summary and always accepts the
 * change.
 */
package com.bradalio.radio.ui;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Shows a preference's new value as its summary (for a list, the entry of the value) and accepts
 * the change.
 */
class PreferenceChangeListenerImpl implements Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(Preference preference, Object value) {
        // value must be non-null, since toString() is called on it directly.
        String stringValue = value.toString();
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);
            // findIndexOfValue returns -1 for a value that is not among the entries. That case
            // clears the summary instead of indexing out of range.
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
        } else {
            preference.setSummary(stringValue);
        }
        // Returning true lets the preference store the new value.
        return true;
    }
}
