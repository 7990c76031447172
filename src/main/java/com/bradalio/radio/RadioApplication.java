/*
 * Sets up the application: installs the base library, keeps a static reference to itself, builds
 * the Dagger RadioComponent and loads the ads-disabled flag from default SharedPreferences. Static
 * accessors give other code the component, the instance and the ad state. getAppComponent returns
 * null until onCreate has built the component. The ads flag lives in a static volatile field and
 * is written back to preferences by setAdsDisabled whenever an instance exists.
 */
package com.bradalio.radio;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bradalio.radio.di.DaggerRadioComponent;
import com.bradalio.radio.di.RadioComponent;
import com.bradalio.radio.library.CloudSync;
import com.bradalio.radio.playback.PlaybackManager;
import com.bradalio.radio.util.AdsInitializer;
import com.bradalio.radio.util.FileStorage;
import com.bradalio.radio.util.Logger;

import lib.app.base.AppInstaller;
import lib.app.base.BaseApplication;

public class RadioApplication extends BaseApplication {

    public enum AppState {
        NON_INITIALIZED_APP,
        INITIALIZING_APP,
        INITIALIZED_APP
    }

    RadioComponent appComponent;
    AppState appState = AppState.NON_INITIALIZED_APP;

    // Менеджер управления плеером
    private static PlaybackManager playbackManager;
    private static RadioApplication instance;
    public static RadioApplication getInstance () { return instance; }

    // Предпочтения Keys
    // Переменная, которая настраивает отключение рекламы
    private static volatile boolean adsDisabled = false;

    private static final String TAG = Logger.makeLogTag(RadioApplication.class);
    SharedPreferences preferences;

    private int counter;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppInstaller.install(this);
    }


    @Override
    public void onCreate() {

        super.onCreate();

        AppInstaller.install(this);
        // Set before the component is built, so during this window getInstance works while
        // getAppComponent still returns null.
        instance = this;

        appComponent = DaggerRadioComponent.builder().build();

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Copies the stored flag into the static adsDisabled field.
        loadAdsDisabled();

    }

    public static synchronized void setPlaybackManager(PlaybackManager pManager){
        playbackManager = pManager;
    }

    // Сохраняет признак отключения рекламы
    public static synchronized void setAdsDisabled(boolean ads_disabled){

        // The static flag always changes, but it is saved to preferences only when an instance
        // exists.
        adsDisabled = ads_disabled;

        if(getInstance() != null){
            getInstance().saveAdsDisabled();
        }
    }

    public static RadioComponent getAppComponent(){


        if(instance == null || instance.appComponent == null){
            return null;
        }
        return instance.appComponent;

    }

    public static synchronized boolean isAdsDisabled(){
        // Ads count as disabled when either the stored flag is set or CloudSync reports a
        // temporary block.
        return adsDisabled || CloudSync.isTemporaryAdBlocked(false);
    }

    // Индикатор готовности приложения
    public static synchronized boolean isReady() {
        // Always true, so isListReady always returns true as well.
        return true;
    }

    // The station list shows all its rows once the app is ready.
    public static synchronized boolean isListReady() {
        return isReady();
    }


    public static void initAds(){
        // Directories are created only when storage permission is already granted; otherwise
        // nothing happens.
        if(FileStorage.hasStoragePermission(RadioApplication.getInstance())) {
            AdsInitializer.createDirectories();
        }
    }

    private boolean loadAdsDisabled(){

        // Without preferences it returns true and leaves the static flag unchanged.
        if(preferences == null) { return true;}

        // A missing key reads as false, meaning ads stay enabled.
        adsDisabled = preferences.getBoolean("KEY_RESULT_ADS_DISABLE", false);

        return adsDisabled;
    }

    private void saveAdsDisabled() {

        if(preferences == null) {return;}

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("KEY_RESULT_ADS_DISABLE", adsDisabled);
        editor.apply();
    }

    public void setCounter(int i){ counter = i; }
    public void setAppState(AppState state){
        this.appState = state;
    }

}
