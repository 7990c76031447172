/*
 * Contract for a station catalog that MusicProvider caches: it loads its tracks, iterates them as
 * MediaMetadataCompat, answers station details and per-language media-id sets, and removes tracks.
 */
package com.bradalio.radio.library;

import android.support.v4.media.MediaMetadataCompat;

import java.util.Iterator;
import java.util.Set;

public interface MusicSource
{

    enum Language
    {
        RUSSIAN("ru_RU"),
        ENGLISH("en_EN"),
        GERMAN("de_DE"),
        FRENCH("fr_FR"),
        SPANISH("es_ES"),
        CHINESE("zh_CN"),
        JAPANESE("ja_JP");

        /**
         * Locale string returned by toString and passed to getGenresFor.
         */
        String mName;
        Language(String locale)
        {
            mName = locale;
        }

        @Override
        public String toString() {
            return mName;
        }

    }

    Iterator<MediaMetadataCompat> iterator();

    MediaMetadataCompat getTrack(String mediaId);

    void load();

    int loadStations();

    void clear();

    Set<String> getGenresFor(String language);

    Station getInfo(String mediaId);

    void removeTrack(String mediaId);
}
