/*
 * Runs Robolectric tests that write through StationRepository, MusicSource and the filter classes,
 * then read the results back another way. The catalogue test stores a manual station, lets
 * MusicSource fill the tables, makes one catalogue station a favourite and runs replaceStations
 * again over the same list. The other two tests write last-played entries or genre and language
 * choices. Only the first test calls TestSupport's setup.
 */
package com.bradalio.radio.util;

import android.app.Application;
import android.support.v4.media.MediaMetadataCompat;

import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.TestSupport;
import com.bradalio.radio.db.BitrateStationDBDao;
import com.bradalio.radio.di.RadioComponent;
import com.bradalio.radio.library.Genre;
import com.bradalio.radio.library.GenreFilter;
import com.bradalio.radio.library.LanguageFilter;
import com.bradalio.radio.library.MusicSource;
import com.bradalio.radio.library.Station;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The database and settings rules that the catalogue, favourites, genres and last-played jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class StationRepositoryTest {

    /**
     * A catalogue refresh (replaceStations of the same category) keeps a station marked favourite,
     * and the streams of a station of another category, even when a station was added before the
     * tables were filled.
     */
    @Test
    public void catalogueRefreshKeepsFavourite() {
        // Setup runs before getAppComponent(), so everything fetched below comes after it.
        TestSupport.useStationServer();
        TestSupport.resetProcessStatics();
        RadioComponent component = RadioApplication.getAppComponent();
        MusicSource source = component.getMusicSource();
        StationRepository repository = component.getStationRepository();
        // a record's station, as a recording saved before any catalogue adds it
        Station recorded = new Station("My Show", "/rec/a.mp3", "/rec/a.mp3", 128, "Show", Station.Genre.Pop, "en_EN", null);
        recorded.setManual(true);
        recorded.setSourceId(1);
        recorded.getBitrates().add(new Station.Bitrate("a", 128, "/rec/a.mp3"));
        // Before the catalogue has filled the tables, addStation gives -1; the same call after
        // loadStations must give a positive id.
        assertEquals(-1, repository.addStation(recorded, false));
        // Downloads the catalogue from the stand-in and stores it with replaceStations(.., 0).
        assertTrue(source.loadStations() > 0);
        long recordedId = repository.addStation(recorded, false);
        assertTrue(recordedId > 0);

        // Resolves each media id from the source's iterator back to its Station, keeping iteration
        // order; index 1 below needs at least two stations.
        ArrayList<Station> stations = new ArrayList<>();
        for (Iterator<MediaMetadataCompat> it = source.iterator(); it.hasNext(); ) {
            stations.add(source.getInfo(it.next().getDescription().getMediaId()));
        }
        // A favourite key is the decimal text of the stream URL's String.hashCode(), e.g. a URL
        // hashing to -4512 gives "-4512".
        String favourite = String.valueOf(stations.get(1).getUrl().hashCode());
        component.getFavoritesManager().addFavorite(favourite);
        assertEquals(Arrays.asList(favourite), new ArrayList<>(repository.getFavoriteKeys()));

        repository.replaceStations(stations, 0);
        assertEquals(Arrays.asList(favourite), new ArrayList<>(repository.getFavoriteKeys()));
        // Counts the recorded station's bitrate rows directly through the DAO; 1 means the single
        // Bitrate added earlier outlived a refresh of category 0.
        assertEquals(1, repository.daoSession.getBitrateStationDao().queryBuilder()
                .where(BitrateStationDBDao.Properties.RadioStationItemId.eq(recordedId)).count());
    }

    /** Playing a station again moves it to the front instead of adding a second entry. */
    @Test
    public void lastPlayedNewestFirst() {
        StationRepository repository = RadioApplication.getAppComponent().getStationRepository();
        repository.recordLastPlayed(new Date(1000), "a");
        repository.recordLastPlayed(new Date(2000), "b");
        // Times rise 1000, 2000, 3000 ms and "a" is played twice, so [a, b] means one entry per
        // id, with a's later play putting it first.
        repository.recordLastPlayed(new Date(3000), "a");
        assertEquals(Arrays.asList("a", "b"), new ArrayList<>(repository.getLastPlayedIds()));
    }

    /** Genres saved by one filter are read back by the next from the database; languages from settings storage. */
    @Test
    public void selectionsSurviveRestart() {
        Application app = RuntimeEnvironment.getApplication();
        GenreFilter genres = new GenreFilter();
        genres.setGenres(EnumSet.of(Genre.Rock, Genre.Jazz));
        genres.saveGenres(app);
        LanguageFilter languages = new LanguageFilter();
        languages.setLanguages(EnumSet.of(MusicSource.Language.ENGLISH));
        languages.saveLanguages(app);

        // EnumSet equality compares members only, so the order in which the genres were stored
        // does not affect this check.
        assertEquals(EnumSet.of(Genre.Rock, Genre.Jazz),
                RadioApplication.getAppComponent().getStationRepository().getSelectedGenres());
        // A fresh LanguageFilter is built, so ENGLISH can only come from what saveLanguages
        // stored.
        LanguageFilter reloaded = new LanguageFilter();
        reloaded.loadLanguages(app);
        assertEquals(EnumSet.of(MusicSource.Language.ENGLISH), reloaded.getLanguages());
    }
}
