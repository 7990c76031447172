/*
 * Shows an about screen with the app's version name, build code and the number of stations the
 * music provider reports. It sends system back, the toolbar home item and the fallback back image
 * and title to the station list. onCreate applies the theme, picks a layout by API level, fetches
 * the provider and then injects the activity. It then wires the toolbar or its fallback and binds
 * the text views. Only after that does it fill them through showVersionInfo, which writes to views
 * that must already be looked up.
 */
package com.bradalio.radio.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.util.Navigator;

public class AboutActivity extends AppCompatActivity {

    Navigator navigator;

    TextView shortAboutView;
    TextView versionView;
    TextView buildNumberView;
    TextView stationCountView;
    TextView vkView;
    TextView vkRefView;
    TextView instructionVideoView;
    TextView videoRefView;
    MusicProvider stationSource;

    /**
     * Returns to ListRadioActivity. CLEAR_TOP together with SINGLE_TOP reuses an existing list
     * instance below this screen instead of stacking a new one. finish() keeps this screen off the
     * back stack, and the navigator is told an action happened.
     */
    private void navigateToList() {
        Intent intent = new Intent(this, ListRadioActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        finish();
        navigator.onAction();
    }

    /**
     * Reads this package's own PackageInfo, with flags 0 requesting no extra data. If the lookup
     * throws NameNotFoundException, none of the three views is set and only the stack trace is
     * printed.
     */
    private void showVersionInfo() {
        try {
            PackageInfo info = getPackageManager()
                    .getPackageInfo(getPackageName(), 0);

            versionView.setText(getText(R.string.str_version) + ": " + info.versionName);
            buildNumberView.setText(getText(R.string.str_build) + ": " + info.versionCode);
            // A null provider shows a count of 0, so the line reads as the label followed by ":
            // 0".
            int count = (stationSource != null) ? stationSource.countTracks() : 0;
            stationCountView.setText(getText(R.string.str_count_station) + ": " + String.valueOf(count));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        navigateToList();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme has to be set before super.onCreate so that it applies to the views inflated
        // afterwards.
        setTheme(R.style.AppThemeAbout);
        super.onCreate(bundle);

        // API 21 (Lollipop) and later get the full layout, and older devices get the simplified
        // one.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setContentView(R.layout.activity_about);
        } else {
            setContentView(R.layout.activity_about_simply);
        }

        // Any exception from the lookup leaves stationSource null, and showVersionInfo then shows
        // a count of 0 instead of failing.
        try {
            stationSource = RadioApplication.getAppComponent().getMusicProvider();
        } catch (Exception e) {
            stationSource = null;
        }

        // navigateToList calls navigator.onAction(), so this injection has to happen before any
        // back or up action can fire.
        RadioApplication.getAppComponent().injectAboutActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // With no action bar from the toolbar, the layout's own back image and title act as the up
        // button. Each is null-checked because a layout may lack either one.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.str_about_for_menu));
        } else {
            ImageView v = (ImageView) findViewById(R.id.imageViewBack);
            if (v != null) {
                v.setOnClickListener(view -> navigateToList());
            }
            TextView titleView = (TextView) findViewById(R.id.textViewTitle);
            if (titleView != null) {
                titleView.setOnClickListener(view -> navigateToList());
            }
        }

        // These lookups have to precede showVersionInfo, which writes to versionView,
        // buildNumberView and stationCountView.
        shortAboutView = (TextView) findViewById(R.id.textViewShortAbout);
        versionView = (TextView) findViewById(R.id.textViewVersion);
        buildNumberView = (TextView) findViewById(R.id.textViewNumberBuild);
        stationCountView = (TextView) findViewById(R.id.textViewCountStation);
        vkView = (TextView) findViewById(R.id.textViewforVK);
        vkRefView = (TextView) findViewById(R.id.textViewRefToVK);
        instructionVideoView = (TextView) findViewById(R.id.textViewInstructionVideo);
        videoRefView = (TextView) findViewById(R.id.textViewRefToVideo);

        showVersionInfo();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow behaves exactly like system back, and returning true consumes the
            // event.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
