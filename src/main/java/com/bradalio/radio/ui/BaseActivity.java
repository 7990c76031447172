/*
 * Base screen that loads the default SharedPreferences and then has the app component fill the
 * injected fields in onCreate. Subclasses can therefore rely on preferences, genreFilter,
 * navigator, cloudSync, musicProvider and recordManager only after calling super.onCreate. It
 * makes the layout's toolbar the action bar and maps Up to back. updateOptionsMenu and
 * updateRouteOnCastIcon only log here; subclasses override them, and onResume calls
 * updateOptionsMenu every time the screen returns.
 */
package com.bradalio.radio.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.library.CloudSync;
import com.bradalio.radio.library.GenreFilter;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.Navigator;

/**
 * Base of every screen with a toolbar: holds the injected app objects (BaseActivityInjector),
 * the default preferences and the cast icon hooks.
 */
public abstract class BaseActivity extends AppCompatActivity {

    static final String TAG = Logger.makeLogTag(BaseActivity.class);

    SharedPreferences preferences;
    GenreFilter genreFilter;
    Navigator navigator;
    CloudSync cloudSync;
    MusicProvider musicProvider;
    RecordManager recordManager;

    /** The media-route (cast) item of the options menu, when one is shown. */
    MenuItem castMenuItem;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences are loaded before injection, so they are already set when the injected
        // objects arrive.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The app component is used without a null check here, unlike in PlaybackManager.
        RadioApplication.getAppComponent().injectBaseActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The menu hook is re-run on each resume, so menu state follows changes made on other
        // screens.
        updateOptionsMenu();
    }

    /** Hook for the menu's state; subclasses adjust their items. */
    void updateOptionsMenu() {
        Logger.debug(TAG, "updateOptionsMenu");
    }

    /** Makes the layout's Toolbar (id toolbar) the action bar. */
    void initializeToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A layout without R.id.toolbar leaves the action bar unset instead of failing.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    /** The toolbar, unless the screen has set its action bar already, with Up back to the list. */
    void initializeViews() {
        // A screen that already has an action bar keeps it; the layout toolbar is used only as a
        // fallback.
        if (getSupportActionBar() == null) {
            initializeToolbar();
        }
        // Checked again because the fallback may also have found no toolbar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Called by CastIconUpdater once the cast icon is visible. */
    void updateRouteOnCastIcon() {
        Logger.debug(TAG, "updateRouteOnCastIcon");
    }
}
