/*
 * Shows the app's preference screen from pref_general inside AppCompatPreferenceActivity, styled
 * to match the stored app theme. onCreate maps each of four main styles to its settings variant
 * before super.onCreate, then puts a fresh SettingsFragment in android.R.id.content. Back and the
 * fragment's Up handling both return to ListRadioActivity with CLEAR_TOP and SINGLE_TOP and finish
 * this screen.
 */
package com.bradalio.radio.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.bradalio.radio.R;

/**
 * Свойства программы.
 */
public class SettingsActivity
        extends AppCompatPreferenceActivity {

    /**
     * Static, so one listener instance is shared by every instance of this activity.
     */
    private static Preference.OnPreferenceChangeListener changeListener = new PreferenceChangeListenerImpl();

    private SharedPreferences preferences;
    private int themeIndex;

    /**
     * Masks screenLayout down to its size bits and compares with the xlarge size class, so only
     * extra-large screens count as large.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources()
                .getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    private void setupActionBar() {
        // The null check covers themes that provide no action bar.
        ActionBar actionBar = getAppCompatActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Only these two fragment class names are accepted when PreferenceActivity checks a fragment
     * name; any other name is refused.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName)
                || SettingsFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ListRadioActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        themeIndex = preferences.getInt("key_preference_idx_theme", R.style.AppThemeViolet);

        // Example: a stored AppThemeBlue gives AppThemeSettingsBlue. A stored style outside these
        // four cases skips setTheme and the activity keeps its manifest theme.
        switch (themeIndex) {
            case R.style.AppThemeBlack:
                setTheme(R.style.AppThemeSettingsBlack);
                break;
            case R.style.AppThemeBlue:
                setTheme(R.style.AppThemeSettingsBlue);
                break;
            case R.style.AppThemeViolet:
                setTheme(R.style.AppThemeSettingsViolet);
                break;
            case R.style.AppThemeGreen:
                setTheme(R.style.AppThemeSettingsGreen);
                break;
        }

        // setTheme above must come before this call to take effect.
        super.onCreate(savedInstanceState);
        setupActionBar();

        // Runs on every onCreate, so after recreation the restored fragment is replaced by a new
        // one.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    /**
     * Multi-pane layout is used only on extra-large screens.
     */
    @Override
    public boolean onIsMultiPane() {
        return isLargeScreen(this);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SettingsFragment
            extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            // Without this the fragment would not receive the Up item in onOptionsItemSelected.
            setHasOptionsMenu(true);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // При нажатии кнопки Up.
            int id = item.getItemId();
            // Up does the same as the activity's back handling: bring ListRadioActivity forward
            // and finish.
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), ListRadioActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                getActivity().finish();
                return true;
            }

            return super.onOptionsItemSelected(item);
        }
    }
}
