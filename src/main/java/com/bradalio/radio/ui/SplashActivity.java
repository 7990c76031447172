/*
 * Splash screen that loads station data in the background and then routes to the first screen.
 * Each onPostResume clears the ready flag, runs PreloadTask to initialize the music provider and
 * starts StartupThread. StartupThread polls until the task sets ready, then picks the instruction,
 * information or list screen from two preference flags and the record count. A first launch writes
 * both flags, so later launches skip the instructions.
 */
package com.bradalio.radio.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bradalio.radio.R;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.di.RadioComponent;
import com.bradalio.radio.library.FavoritesManager;
import com.bradalio.radio.library.GenreFilter;
import com.bradalio.radio.library.LanguageFilter;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.util.NetworkUtils;

public class SplashActivity extends Activity {
    private static String   TAG = SplashActivity.class.getCanonicalName();
    /**
     * Written by the preload task and read by the startup thread; volatile and the synchronized
     * accessors make the write visible across the two threads.
     */
    private volatile boolean ready;

    MusicProvider radioSource;
    LanguageFilter      languageStore;
    GenreFilter         genreStore;
    FavoritesManager    favoritesStore;

    private SharedPreferences prefs;
    private int cachedCount = 0;

    private void startActivityAndFinish(Class target) {
        startActivity(new Intent(SplashActivity.this, target));
        finish();
    }

    private void routeToStartScreen() {

        boolean startInstruction = prefs.getBoolean("key_start_instruction", false);
        boolean startInstructionRecording = prefs.getBoolean("key_start_instruction_recording", false);

        // Both flags set means the instructions were seen. With records, the list opens on local
        // records when offline and on the remote source when online; with none, the information
        // screen opens.
        if (startInstruction && startInstructionRecording) {
            if (getRecordCount() > 0) {
                if(!NetworkUtils.isOnline(RadioApplication.getInstance()) ) {
                    radioSource.setSourceType(MusicProvider.SourceType.LocalRecords);
                } else {
                    radioSource.setSourceType(MusicProvider.SourceType.Remote);
                }

                startActivityAndFinish(ListRadioActivity.class);
            } else {
                startActivityAndFinish(InformationActivity.class);
            }
        } else {
            // A missing flag counts as a first run: both flags are stored before the instruction
            // screen opens, so the next launch takes the branch above.
            SharedPreferences.Editor prefEditor = prefs.edit();
            prefEditor.putBoolean("key_start_instruction", true);
            prefEditor.putBoolean("key_start_instruction_recording", true);
            prefEditor.apply();

            startActivityAndFinish(InstructionActivity.class);
        }

    }

    private class PreloadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                RadioComponent radioComponent = RadioApplication.getAppComponent();
                if (radioComponent != null ) {

                    radioSource = radioComponent.getMusicProvider();
                    // Loads again when an earlier load left nothing to show, e.g. the server was
                    // out of reach or a record was saved since (its cache is then stale).
                    if(!radioSource.isInitialized() || radioSource.countTracks() == 0) {
                        // The source type is None while loading; routeToStartScreen later sets
                        // Remote or LocalRecords when records exist.
                        radioSource.setSourceType(MusicProvider.SourceType.None);
                        radioSource.refresh();
                        radioSource.initialize();
                    }
                }

            } catch (Exception e) {
                setCachedCount(0);
                e.printStackTrace();
            }
            // Set after the catch as well, so a failed load still releases the startup thread.
            setReady(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
        }

    }

    public synchronized void setCachedCount(int cachedCount) {
        this.cachedCount = cachedCount;
    }

    public synchronized void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getRecordCount() {
        int recordCount = cachedCount;
        // A zero cached count falls back to the provider's current track count.
        if (recordCount == 0) {
            MusicProvider provider = RadioApplication.getAppComponent().getMusicProvider();
            if (provider != null) {
                recordCount = provider.countTracks();
            }
        }
        return recordCount;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    private class StartupThread extends Thread {

        private void waitForReady() {

            // Polls isReady with a zero-length sleep between checks until PreloadTask calls
            // setReady(true).
            do {
                try {
                    Thread.sleep(0);

                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());
                }
            } while (!isReady());
        }

        @Override
        public void run() {
            waitForReady();

            // The screen choice, startActivity and finish are all run from this thread.
            routeToStartScreen();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RadioApplication.initAds();
        RadioApplication.getAppComponent().injectSplash(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            setContentView(R.layout.splash);
        } catch (Exception ex) {
            // fall back to the simpler layout
            setContentView(R.layout.splash_simply);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Cleared before the task and thread start, so this run does not act on an earlier run's
        // ready flag.
        ready = false;

        // load cache while draw splashscreen
        new PreloadTask().execute();
        // decide which content to show: medialist or 1st page
        new StartupThread().start();
    }
}
