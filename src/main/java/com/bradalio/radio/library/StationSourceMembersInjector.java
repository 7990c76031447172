package com.bradalio.radio.library;


import com.bradalio.radio.util.StationRepository;

/**
 * Static setters for BradalioStationSource's package-visible fields; they assign without checks.
 */
public final class StationSourceMembersInjector {
    public static void injectGenreFilter(BradalioStationSource instance, GenreFilter genreFilter) {
        instance.genreFilter = genreFilter;
    }

    public static void injectStorage(BradalioStationSource instance, StationRepository storage) {
        instance.storage = storage;
    }
}
