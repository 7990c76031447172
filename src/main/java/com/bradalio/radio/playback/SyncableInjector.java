/*
 * Assigns a StationRepository to PlaybackManager's package-private field; PlaybackManager
 * tolerates that field staying null.
 */
package com.bradalio.radio.playback;

import com.bradalio.radio.util.StationRepository;

/**
 * Sets the injected members of PlaybackManager.
 */
public final class SyncableInjector {

    public static void injectStationRepository(PlaybackManager instance, StationRepository stationRepository) {
        instance.stationRepository = stationRepository;
    }
}
