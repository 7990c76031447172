package com.bradalio.radio.library;

import c.b_2;

import com.bradalio.radio.util.StationRepository;

/**
 * Static setters for BradalioStationSource's package-visible fields; they assign without checks.
 */
public final class StationSourceMembersInjector implements b_2<BradalioStationSource> {
    public static void injectStationController(BradalioStationSource instance, GenreFilter stationSource) {
        instance.stationSource = stationSource;
    }

    public static void injectStorage(BradalioStationSource instance, StationRepository storage) {
        instance.storage = storage;
    }
}
