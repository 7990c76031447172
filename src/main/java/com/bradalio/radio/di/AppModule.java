/*
 * Supplies the objects the dependency graph hands out. Most methods construct a new instance on
 * every call, while the navigator, station repository and record manager are built from the
 * RadioApplication instance or its application context. The module caches nothing itself: the
 * generated factories call these methods, and DoubleCheck in DaggerRadioComponent keeps the first
 * result.
 */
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

public class AppModule {
    Navigator provideNavigator() {
        // Built on the application object returned by RadioApplication.getInstance(), not on an
        // activity.
        return new Navigator(RadioApplication.getInstance());
    }

    BitrateFilter provideBitrateFilter() {
        return new BitrateFilter();
    }

    FavoritesManager provideFavoritesManager() {
        return new FavoritesManager();
    }

    CloudSync provideCloudSync() {
        return new CloudSync();
    }

    FirebaseRemoteConfig provideRemoteConfig() {
        // Returns the Firebase library's default Remote Config instance rather than constructing
        // one.
        return FirebaseRemoteConfig.getInstance();
    }

    GenreFilter provideGenreFilter() {
        return new GenreFilter();
    }

    LanguageFilter provideLanguageFilter() {
        return new LanguageFilter();
    }

    MusicProvider provideMusicProvider() {
        return new MusicProvider();
    }

    /**
     * The MusicSource binding is backed by a BradalioStationSource.
     */
    MusicSource provideMusicSource() {
        return new BradalioStationSource();
    }

    StationRepository provideStationRepository() {
        // Receives the application context, not the application object that provideNavigator
        // passes.
        return StationRepository.create(RadioApplication.getInstance().getApplicationContext());
    }

    RecordManager provideRecordManager() {
        return RecordManager.getInstance(RadioApplication.getInstance().getApplicationContext());
    }
}
