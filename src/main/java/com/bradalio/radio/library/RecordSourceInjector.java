package com.bradalio.radio.library;


import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.util.StationRepository;

/**
 * Static setters for RecordMediaSource's package-private fields. They must run before
 * loadStations or reload, which use recordManager and notifier.
 */
public final class RecordSourceInjector {
    public static void injectRecordManager(RecordMediaSource recordMediaSource, RecordManager recordManager) {
        recordMediaSource.recordManager = recordManager;
    }

    public static void injectFilter(RecordMediaSource recordMediaSource, GenreFilter genreFilter) {
        recordMediaSource.filter = genreFilter;
    }

    public static void injectNotifier(RecordMediaSource recordMediaSource, StationRepository stationRepository) {
        recordMediaSource.notifier = stationRepository;
    }
}
