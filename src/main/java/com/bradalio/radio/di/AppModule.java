package com.bradalio.radio.di;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.library.BitrateFilter;
import com.bradalio.radio.library.CloudSync;
import com.bradalio.radio.library.FavoritesManager;
import com.bradalio.radio.library.GenreFilter;
import com.bradalio.radio.library.LanguageFilter;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.MusicSource;
import com.bradalio.radio.library.BradalioStationSource;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.util.Navigator;
import com.bradalio.radio.util.StationRepository;

/**
 * Each method builds a new object per call. Caching happens only in the component's DoubleCheck
 * wrappers, so calling these directly bypasses sharing.
 */
public class AppModule {
    /**
     * Needs RadioApplication.getInstance() to be available by the first Navigator request.
     */
    Navigator providePlayerEngine() {
        return new Navigator(RadioApplication.getInstance());
    }

    BitrateFilter provideRepository() {
        return new BitrateFilter();
    }

    FavoritesManager providePlaylist() {
        return new FavoritesManager();
    }

    CloudSync provideStore() {
        return new CloudSync();
    }

    FirebaseRemoteConfig provideRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    GenreFilter providePreferences() {
        return new GenreFilter();
    }

    LanguageFilter provideCatalog() {
        return new LanguageFilter();
    }

    MusicProvider provideSession() {
        return new MusicProvider();
    }

    /**
     * The MusicSource binding is backed by a BradalioStationSource.
     */
    MusicSource provideNavigator() {
        return new BradalioStationSource();
    }

    /**
     * Uses the application context rather than an activity, because the result outlives single
     * screens.
     */
    StationRepository provideConnectivity() {
        return StationRepository.create(RadioApplication.getInstance().getApplicationContext());
    }

    RecordManager provideRecordManager() {
        return RecordManager.getInstance(RadioApplication.getInstance().getApplicationContext());
    }
}
