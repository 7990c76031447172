/*
 * Keeps a catalog of radio stations and local recordings as MediaMetadataCompat for a media
 * browser. Each source type gets a SourceCache that loads its MusicSource and indexes tracks by id
 * and genre; initialize() copies the current type's cache into the provider's own maps, which the
 * queries read. loadChildren turns those maps into browser items, filtered by selected genres,
 * languages and bitrates, while local records skip the last two filters and are ordered by record
 * start. Switching type, removing tracks, reloading or a data-set change notification drops the
 * state back to NON_INITIALIZED so the next initialize() rebuilds.
 */
package com.bradalio.radio.library;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.record.RecordRadiostationItem;
import com.bradalio.radio.util.CategoryPath;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.NetworkUtils;
import com.bradalio.radio.util.StationRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MusicProvider implements RecordManager.Callback
{
    private static final String tag = Logger.makeLogTag(MusicProvider.class);
    private StationRepository repository;
    private LanguageFilter languages;
    private GenreFilter categories;
    private BitrateFilter bitrateFilter;
    private FavoritesManager favorites;
    private RecordManager recordManager;
    private RadioApplication app;

    private int initialCapacity = 2;
    /**
     * One cache per source type, created on first use by switchSource; None never gets an entry,
     * and the initial capacity fits the two types that do.
     */
    private Map<SourceType, SourceCache> caches = new HashMap<>(initialCapacity);

    public enum SourceType
    {
        Remote, LocalRecords, None
    }

    /**
     * Shared by the provider and each SourceCache, but the two states are kept apart, so a loaded
     * cache can sit behind a provider that still reports NON_INITIALIZED.
     */
    enum InitState { NON_INITIALIZED, INITIALIZING, INITIALIZED }

    private MusicSource remoteSource;
    private MusicSource localRecords = null;
    /**
     * Source asked first for station details, per-language id sets and records; switchSource
     * points it at remoteSource or localRecords.
     */
    private MusicSource activeSource;

    private volatile boolean loading = false;
    /**
     * Copies of the current cache's maps made by initialize(); searches, categories and shuffles
     * read these rather than the caches, and refreshFavorites rewrites favoriteTracks.
     */
    private ConcurrentMap<String, List<MediaMetadataCompat>> genreIndex;
    private ConcurrentMap<String, TrackEntry> tracksById;
    private List<MediaMetadataCompat> favoriteTracks;

    /**
     * Track list behind the last loadChildren call, handed out by getTracks() as the same list
     * object.
     */
    private List<MediaMetadataCompat> lastResults = null;
    private SourceType sourceType = SourceType.Remote;
    volatile InitState state;

    /**
     * Fills the filters, managers and repository from the application component after the
     * single-argument constructor has set up the source and empty maps, then subscribes this
     * provider as a RecordManager callback. The single-argument constructor leaves these fields
     * unset.
     */
    public MusicProvider()
    {
        this(RadioApplication.getAppComponent().getMusicSource());
        this.categories = RadioApplication.getAppComponent().getGenreFilter();
        this.favorites = RadioApplication.getAppComponent().getFavoritesManager();
        this.languages = RadioApplication.getAppComponent().getLanguageFilter();
        this.bitrateFilter = RadioApplication.getAppComponent().getBitrateFilter();
        this.repository = RadioApplication.getAppComponent().getStationRepository();
        this.recordManager = RadioApplication.getAppComponent().getRecordManager();
        this.state = InitState.NON_INITIALIZED;
        recordManager.subscribe(this);
    }

    /**
     * The given source serves as both the remote source and the active one; the local record
     * source is created later by switchSource.
     */
    public MusicProvider(MusicSource source)
    {
        state = InitState.NON_INITIALIZED;
        remoteSource = source;
        activeSource = remoteSource;
        genreIndex = new ConcurrentHashMap<>();
        tracksById = new ConcurrentHashMap<>();
        favoriteTracks = new ArrayList<>();
        app = RadioApplication.getInstance();
        state = InitState.NON_INITIALIZED;
    }

    public SourceType getSourceType()
    {
        return sourceType;
    }

    /**
     * Tries the active source first; when it has no entry, the first cache whose tracks contain
     * the id answers through its own source, and null comes back if neither knows the id.
     */
    public Station getTrackInfo(String id)
    {
        Station item = activeSource.getInfo(id);
        if (item == null)
        {
            SourceCache c = findSource(id);
            if (c != null)
                item = c.source.getInfo(id);
        }
        return item;
    }

    /**
     * Only a RecordMediaSource holds records, so this returns null while the remote source is
     * active.
     */
    public RecordRadiostationItem getLocalRecord(String recordId)
    {
        RecordRadiostationItem record = null;
        if (activeSource instanceof RecordMediaSource)
        {
            record = ((RecordMediaSource) activeSource).getRecord(recordId);
        }
        return record;
    }

    /**
     * Favorites management
     */
    public Set<String> getFavorites() {
        // Rebuilds favoriteTracks from the manager's ids before handing them out, so the two stay
        // in step.
        this.refreshFavorites();
        return favorites.getFavorites();
    }

    public void setFavorite(String id, boolean favorite) {
        if (favorite)
            favorites.addFavorite(id);
        else
            favorites.removeFavorite(id);
        // Keeps favoriteTracks matching the manager right after the change; nothing is written to
        // storage here, that is saveFavorites' job.
        this.refreshFavorites();
    }

    public RecordRadiostationItem findRecord(String recordId)
    {
        return recordManager.getRecord(recordId);
    }

    public Set<String> getLastPlayedIds() {return repository.getLastPlayedIds();}

    @Override
    public int getSortedWeight() {
        return 100;
    }

    /**
     * A fresh list each call, so shuffling never reorders the shared map; empty until the provider
     * is initialized.
     */
    public Iterable<MediaMetadataCompat> getShuffled()
    {
        if (state != InitState.INITIALIZED) {
            return Collections.emptyList();
        }

        List<MediaMetadataCompat> shuffled = new ArrayList<>(tracksById.size());
        for (TrackEntry track : tracksById.values()) {
            shuffled.add(track.getTrack());
        }
        Collections.shuffle(shuffled);
        return shuffled;
    }

    public boolean isActiveRecord(String trackId)
    {
        return recordManager.isActiveRecord(trackId);
    }

    /**
     * Does nothing once initialized. Switching to LocalRecords and then Remote creates both caches
     * and leaves Remote active; setting each cache to INITIALIZING first makes load() rebuild it,
     * because load() skips a cache already INITIALIZED. Provider state and the shared maps are
     * left as they are; only initialize() copies a cache into them.
     */
    public void refresh()
    {
        if (isInitialized()) {
            return;
        }
        switchSource(SourceType.LocalRecords);
        switchSource(SourceType.Remote);
        for (SourceCache cache: caches.values())
        {
            cache.setState(InitState.INITIALIZING);
            cache.load();
        }

    }



    public boolean isFavorite(String id) {
        return favorites.isFavorite(id);
    }

    public Iterable<MediaMetadataCompat> getByAlbum(String query)
    {
        return searchTracks(MediaMetadataCompat.METADATA_KEY_ALBUM, query);
    }

    public boolean isLoading() {
        return loading;
    }

    public Iterable<MediaMetadataCompat> getByArtist(String query) {
        return searchTracks(MediaMetadataCompat.METADATA_KEY_ARTIST, query);
    }

    public boolean isInitialized()
    {
        return state == InitState.INITIALIZED;
    }

    public Iterable<MediaMetadataCompat> getByTitle(String query) {
        return searchTracks(MediaMetadataCompat.METADATA_KEY_TITLE, query);
    }

    public void saveFavorites()
    {
        // Written even when empty, so a removed last favorite is not read back from the file.
        favorites.saveFavorites(RadioApplication.getInstance());
    }


    public void stopRecording()
    {
        this.recordManager.stopAllRecords();
    }


    /**
     * retrieveMediaAsync calls onLoaded(true) at once when the catalog is already initialized;
     * otherwise the callback goes to CatalogLoadTask.
     */
    public interface LoadCallback
    {
        void onLoaded(boolean success);
    }


    /**
     * Marks the current type's cache and the provider uninitialized so the next initialize()
     * reloads from the source; a cache for the current type must already exist, which switchSource
     * creates.
     */
    @Override
    public void notifyDataSetChanged(TypeChange typeChange)
    {
        SourceCache cache = caches.get(sourceType);
        cache.setState(InitState.NON_INITIALIZED);
        setState(InitState.NON_INITIALIZED);
    }

    @Override
    public void onSuccess(RecordRadiostationItem recordItem) {
        // Only the local records cache goes stale after a finished recording; the provider's own
        // state and shared maps keep their data until another call resets them.
        SourceCache cache = caches.get(SourceType.LocalRecords);
        if (cache != null)
            cache.state = InitState.NON_INITIALIZED;
    }

    @Override
    public void onError(RecordRadiostationItem recordItem, Throwable th) {

    }

    /**
     * Tracks of one source, grouped by genre, plus favoriteTracks, the subset whose Station reports
     * isFavorite. parent is used for Station lookups.
     */
    private static class SourceCache
    {
        /**
         * State of this cache alone; load() rebuilds only while it is not INITIALIZED.
         */
        InitState state = InitState.NON_INITIALIZED;
        MusicSource source = null;
        /**
         * Used only by rebuildFavorites; with a null parent the favorites list stays empty.
         */
        MusicProvider parent = null;
        SourceType type;
        private SourceCache(MusicProvider parent, SourceType sourceType, MusicSource source)
        {
            this.parent = parent;
            this.type = sourceType;
            this.source = source;
        }

        /**
         * Filled by load(); the instance initializer below runs before the constructor body and
         * gives each cache its own empty maps.
         */
        ConcurrentMap<String, List<MediaMetadataCompat>> genreIndex;
        ConcurrentMap<String, TrackEntry> tracksById;
        List<MediaMetadataCompat> favoriteTracks;
        {
            genreIndex = new ConcurrentHashMap<>();
            tracksById = new ConcurrentHashMap<>();
            favoriteTracks = new ArrayList<>();
        }

        /**
         * Groups every track by its METADATA_KEY_GENRE string, one list per distinct value, in
         * tracksById iteration order; tracksById must be filled first.
         */
        private synchronized void rebuildGenreIndex()
        {
            genreIndex.clear();
            for (TrackEntry iter : tracksById.values())
            {
                MediaMetadataCompat item = iter.track;
                String genre = item.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
                List<MediaMetadataCompat> list = genreIndex.get(genre);
                if (list == null) {
                    list = new ArrayList<>();
                    genreIndex.put(genre, list);
                }
                list.add(item);
            }
        }

        /**
         * Favorite status comes from Station.isFavorite via parent.getTrackInfo, not from the
         * favorites manager that refreshFavorites uses. Tracks whose description lacks a media id
         * are skipped.
         */
        private synchronized void rebuildFavorites()
        {
            favoriteTracks.clear();
            if (parent == null)
                return;

            for (TrackEntry iter: tracksById.values())
            {
                MediaMetadataCompat item = iter.getTrack();
                if ((item != null) && (item.getDescription() != null) &&
                        item.getDescription().getMediaId() != null)
                {
                    String mediaId = item.getDescription().getMediaId();
                    Station track = parent.getTrackInfo(mediaId);
                    if ((track != null) &&  track.isFavorite())
                    {
                        favoriteTracks.add(iter.getTrack());
                    }
                }
            }

        }

        /**
         * Clears the indexes and asks the source to load, but leaves the cache NON_INITIALIZED, so
         * the next load() calls loadStations and rebuilds the maps.
         */
        void reset()
        {
            state = InitState.NON_INITIALIZED;
            genreIndex.clear();
            tracksById.clear();
            favoriteTracks.clear();
            source.load();
        }

        void setState(InitState newState)
        {
            state = newState;
        }

        /**
         * A missing id is a no-op. Otherwise the track leaves all three structures and the source;
         * its genre list stays in the index even when emptied, and the cache is marked for reload.
         */
        void removeTrack(String mediaId)
        {
            TrackEntry element = tracksById.get(mediaId);
            if (element == null)
                return;
            final MediaMetadataCompat trackWithArt = element.getTrack();
            tracksById.remove(mediaId);
            favoriteTracks.remove(trackWithArt);
            String genre = trackWithArt.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
            List<MediaMetadataCompat> list = genreIndex.get(genre);
            if (list != null)
                list.remove(trackWithArt);
            source.removeTrack(mediaId);
            state = InitState.NON_INITIALIZED;
        }

        public MediaMetadataCompat getTrack(String mediaId) {
            TrackEntry element = tracksById.get(mediaId);
            return (element != null) ? element.getTrack() : null;
        }

        /**
         * Without a source the cache stays NON_INITIALIZED. Otherwise, unless already INITIALIZED,
         * it reloads stations, clears the maps, keys each track by METADATA_KEY_MEDIA_ID (a
         * repeated id keeps the later track), then builds the genre index and favorites from
         * tracksById, so the map must be filled before those two calls.
         */
        public void load()
        {
            if (source == null)
            {
                state = InitState.NON_INITIALIZED;
                return;
            }

            if (state !=  InitState.INITIALIZED) {
                source.loadStations();
                genreIndex.clear();
                tracksById.clear();
                favoriteTracks.clear();
                for (Iterator<MediaMetadataCompat> iter = source.iterator(); iter.hasNext();) {
                    MediaMetadataCompat item = iter.next();
                    String mediaId = item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
                    tracksById.put(mediaId, new TrackEntry(mediaId, item));
                }
                rebuildGenreIndex();
                rebuildFavorites();
                state = InitState.INITIALIZED;
            }
        }

        public TrackEntry getEntry(String mediaId)
        {
            return tracksById.get(mediaId);
        }

    }

    /**
     * Browser items carry a CategoryPath key built from the track's media id, "__BY_GENRE__" and
     * its genre instead of the bare id; the new metadata is a copy, so the stored track keeps its
     * original id.
     */
    private MediaBrowserCompat.MediaItem toMediaItem(MediaMetadataCompat metadata)
    {
        String genre = metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
        final String key = CategoryPath.buildKey(metadata.getDescription().getMediaId(),
                            "__BY_GENRE__", genre);

        final MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(metadata);
        builder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, key);
        final MediaMetadataCompat trackWithArt = builder.build();

        return new MediaBrowserCompat.MediaItem(trackWithArt.getDescription(),
                MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Bitrate filtering edits its list in place, so it runs on the new list from the language step
     * and its return value is not needed.
     */
    private List<MediaMetadataCompat> filterPlayable(List<MediaMetadataCompat> sourceTracks)
    {
        List<MediaMetadataCompat> tracks = this.filterByLanguage(sourceTracks);
        this.filterByBitrate(tracks);
        return tracks;
    }

    private synchronized void setState(InitState state)
    {
        this.state = state;
    }

    /**
     * With a non-empty genre set, adds each real genre's tracks through getTracksByCategory, which
     * already applies filterPlayable and returns nothing before initialization; Favorites and All
     * entries are skipped, so a set holding only Favorites yields an empty list. With no genres,
     * adds every shared track unfiltered. Enum names serve as genre keys, so they must match the
     * stored genre strings.
     */
    private void collectTracks(List<MediaMetadataCompat> trackListSource,
                               EnumSet<Genre> genres)
    {
        // if we have genres filter this tracks
        if ((genres != null) && (genres.isEmpty() == false))
        {
            for (Genre genre: genres)
            {
                if (! isGenreCategory(genre))
                    continue;

                for (MediaMetadataCompat item: this.getTracksByCategory(genre.name()))
                {
                    trackListSource.add(item);
                }
            }
        } else
        {
            // all records
            for (Map.Entry<String, TrackEntry> track: tracksById.entrySet())
            {
                trackListSource.add(track.getValue().track);
            }
        }
    }

    private boolean isGenreCategory(Genre genre)
    {
        return (genre != Genre.Favorites) &&
                (genre != Genre.All);
    }

    /**
     * True as soon as any non-null set holds the id; an empty list or all-null sets give false.
     */
    private boolean isInAnyGenre(List<Set<String>> genres, String mediaId)
    {
        boolean result = false;
        for (Set<String> check: genres)
        {
            if ((check != null) && (check.contains(mediaId)))
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Reads each track's "__TRACK_BITRATES__" string and removes non-matching tracks through the
     * iterator, so the list must be modifiable; the same list is returned.
     */
    private List<MediaMetadataCompat> filterByBitrate(List<MediaMetadataCompat> trackListSource)
    {
        if (bitrateFilter.allowsAllBitrates())
            return trackListSource;
        // Apply bitrate filter, if enabled.
        for (Iterator<MediaMetadataCompat> iter = trackListSource.iterator(); iter.hasNext();) {
            MediaMetadataCompat item = iter.next();
            String bitrates = item.getString("__TRACK_BITRATES__");
            if (!this.bitrateFilter.matchesBitrates(bitrates)) {
                iter.remove();
            }
        }
        return trackListSource;
    }

    /**
     * Records the new type, points activeSource at its source and creates that type's cache on
     * first use. The record source and its cache are created together, only while localRecords is
     * still null. None falls back to the remote source without a cache.
     */
    private void switchSource(SourceType newSource)
    {
        if (sourceType != newSource)
            sourceType = newSource;

        switch (sourceType)
        {
            case Remote:
                activeSource = remoteSource;
                if (caches.get(SourceType.Remote) == null)
                {
                    SourceCache cache = new SourceCache(this, SourceType.Remote,
                                                        remoteSource);
                    caches.put(SourceType.Remote, cache);
                }
                break;
            case LocalRecords:
                if (localRecords == null) {
                    localRecords = new RecordMediaSource();
                    if (caches.get(SourceType.LocalRecords) == null) {
                        SourceCache cache = new SourceCache(this, SourceType.LocalRecords,
                                                            localRecords);
                        caches.put(SourceType.LocalRecords, cache);
                    }
                }
                activeSource = localRecords;
                SourceCache cache = caches.get(sourceType);
                // Every switch to local records marks its cache stale, so the next load() reads
                // recordings again.
                cache.state = InitState.NON_INITIALIZED;
                break;
            default:
                activeSource = remoteSource;
                break;
        }
    }

    /**
     * Always builds a new list, so the bitrate step never edits the caller's list. With an empty
     * language set it holds every input track; otherwise tracks without a media id are dropped.
     */
    private List<MediaMetadataCompat> filterByLanguage(List<MediaMetadataCompat> inputTracks)
    {
        final List<MediaMetadataCompat> filtered = new LinkedList<>();

        final EnumSet<MusicSource.Language> lang = languages.getLanguages();
        if (lang.size() == 0)
            return new ArrayList<>(inputTracks);
        // One set of media ids per selected language, looked up by its locale string; with ENGLISH
        // and GERMAN selected, a track stays if its id is in either the "en_EN" or the "de_DE"
        // set.
        final List<Set<String>> langSet = new ArrayList<>(lang.size());
        for (MusicSource.Language l: lang)
        {
            langSet.add(activeSource.getGenresFor(l.toString()));
        }
        // Keep tracks listed for any selected language.
        for (MediaMetadataCompat item : inputTracks)
        {
            if ((item.getDescription() != null) && (item.getDescription().getMediaId() != null))
            {
                if (isInAnyGenre(langSet, item.getDescription().getMediaId()))
                {
                    filtered.add(item);
                }
            }
        }
        return filtered;
    }

    /**
     * Orders local records by Station.getRecordStart, earliest first. A pair where either track
     * lacks a media id, a station or a start time compares as equal.
     */
    private void sortByRank(List<MediaMetadataCompat> tracks)
    {

        Collections.sort(tracks, (a, b) -> {

            if ((a.getDescription() != null && a.getDescription().getMediaId() != null) &&
                    (b.getDescription() != null && b.getDescription().getMediaId() != null)) {
                String id_a = a.getDescription().getMediaId();
                String id_b = b.getDescription().getMediaId();

                Station item_a;
                Station item_b;

                item_a = getTrackInfo(id_a);
                item_b = getTrackInfo(id_b);

                if (item_a!= null && item_b != null) {
                    if (item_a.getRecordStart() != null && item_b.getRecordStart() != null) {
                        return item_a.getRecordStart().compareTo(item_b.getRecordStart());
                    }
                }
            }
            return 0;
        });
    }

    /**
     * Searches every cache in HashMap order and returns the first match; unlike getTrackWithArt it
     * ignores the shared map.
     */
    private MediaMetadataCompat findTrack(String mediaId)
    {
        for (SourceCache source: caches.values())
        {
            MediaMetadataCompat track = source.getTrack(mediaId);
            if (track != null)
                return track;
        }
        return null;
    }

    /**
     * Same search as findTrack but returns the cache holding the id, which getTrackInfo uses to
     * reach that cache's source.
     */
    private SourceCache findSource(String mediaId)
    {
        for (SourceCache source: caches.values())
        {
            MediaMetadataCompat track = source.getTrack(mediaId);
            if (track != null)
                return source;
        }
        return null;
    }

    /**
     * Picks a default language from the device locale: its language code is checked as a prefix of
     * each locale string in the order below, and the first match wins. For "de" every check fails
     * until "de_DE", so GERMAN is added; a code matching none falls back to ENGLISH.
     */
    private void selectLanguage()
    {
        String lo_code = RadioApplication.getInstance().
                                            getResources().
                                            getConfiguration().locale.getLanguage();

        if (MusicSource.Language.ENGLISH.toString().startsWith(lo_code))
        {
            this.languages.addLanguage(MusicSource.Language.ENGLISH);
        } else
        if (MusicSource.Language.RUSSIAN.toString().startsWith(lo_code))
        {
            this.languages.addLanguage(MusicSource.Language.RUSSIAN);
        } else
        if (MusicSource.Language.FRENCH.toString().startsWith(lo_code))
        {
            this.languages.addLanguage(MusicSource.Language.FRENCH);
        } else
        if (MusicSource.Language.SPANISH.toString().startsWith(lo_code))
        {
            this.languages.addLanguage(MusicSource.Language.SPANISH);
        } else
        if (MusicSource.Language.CHINESE.toString().startsWith(lo_code))
        {
            this.languages.addLanguage(MusicSource.Language.CHINESE);
        }  else
        if (MusicSource.Language.JAPANESE.toString().startsWith(lo_code))
        {
            this.languages.addLanguage(MusicSource.Language.JAPANESE);
        } else
        if (MusicSource.Language.GERMAN.toString().startsWith(lo_code))
        {
            this.languages.addLanguage(MusicSource.Language.GERMAN);
        } else
        {
            this.languages.addLanguage(MusicSource.Language.ENGLISH);
        }

    }

    /**
     * Finds the TrackEntry object itself, so setArtwork can swap its metadata where both a cache
     * and the shared map see it.
     */
    private TrackEntry findEntry(String mediaId)
    {
        for (SourceCache source: caches.values())
        {
            TrackEntry track = source.getEntry(mediaId);
            if (track != null)
                return track;
        }
        return null;
    }

    /**
     * Rebuilds the shared favorites from the manager's ids, keeping only ids present in the shared
     * tracks; with no tracks loaded the list is left empty.
     */
    private void refreshFavorites()
    {
        favoriteTracks.clear();
        if (tracksById.size() > 0)
        {
            for (String id: favorites.getFavorites())
            {
                if (tracksById.get(id) != null) {
                    if (tracksById.get(id).track != null)
                        favoriteTracks.add(tracksById.get(id).track);
                }
            }
        }
    }

    /**
     * Runs only from NON_INITIALIZED. It loads languages, genres and favorites, picks a language
     * from the device locale when none is saved, creates the current cache, clears the shared
     * maps, loads the cache if needed and copies its data in, then marks the provider and the app
     * initialized. Being synchronized, a second caller waits, then finds it INITIALIZED and
     * returns.
     */
    public final synchronized void initialize()
    {
         try
        {
            if (state == InitState.NON_INITIALIZED) {
                setState(InitState.INITIALIZING);

                languages.loadLanguages(RadioApplication.getInstance());
                categories.loadGenres(RadioApplication.getInstance());
                favorites.syncFavorites(RadioApplication.getInstance());

                // A failure while picking or saving a language is printed and ignored so loading
                // continues with the filter as it is.
                if (languages.getLanguages().isEmpty()) {

                    try {
                        selectLanguage();
                        languages.saveLanguages(RadioApplication.getInstance());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                switchSource(sourceType);
                SourceCache cache = caches.get(sourceType);
                // clearing all data on selected source
                genreIndex.clear();
                tracksById.clear();
                favoriteTracks.clear();
                // load source if needed
                if (cache.state != InitState.INITIALIZED)
                    cache.load();
                //sharing data
                genreIndex.putAll(cache.genreIndex);
                // putAll copies references, so the TrackEntry objects and genre lists are the same
                // objects as in the cache; a change to an entry shows in both.
                tracksById.putAll(cache.tracksById);
                favoriteTracks.addAll(cache.favoriteTracks);

                setState(InitState.INITIALIZED);
                app.setAppState(RadioApplication.AppState.INITIALIZED_APP);
            }
        }
        finally
        {
            // If any step threw, the provider drops back to NON_INITIALIZED so a later call can
            // try again.
            if (state != InitState.INITIALIZED)
                setState(InitState.NON_INITIALIZED);
        }
    }

    /**
     * Off unless the "records_sorting_scope_switch" preference is set.
     */
    private boolean isRecordSortingEnabled()
    {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RadioApplication.getInstance());

        return pref.getBoolean("records_sorting_scope_switch", false);
    }

    /**
     * Case-insensitive substring match on one metadata field, lowercased with Locale.US on both
     * sides; "rock" matches "Classic ROCK". Empty until initialized.
     */
    Iterable<MediaMetadataCompat> searchTracks(String metadataField,
                                                      String query)
    {
        if (state != InitState.INITIALIZED) {
            return Collections.emptyList();
        }
        ArrayList<MediaMetadataCompat> result = new ArrayList<>();
        query = query.toLowerCase(Locale.US);
        for (TrackEntry element : tracksById.values()) {
            if (element.track.getString(metadataField).toLowerCase(Locale.US)
                    .contains(query)) {
                result.add(element.track);
            }
        }
        return result;
    }

    /**
     * Builds browser items for a category path: the root path, and any path while local records
     * are active, take tracks through collectTracks, and a "__BY_GENRE__" path serves the
     * Favorites leaf. Remote tracks then pass the language and bitrate filters, local records are
     * sorted by start time, and the chosen list becomes lastResults.
     */
    public List<MediaBrowserCompat.MediaItem> loadChildren(String categoryPath, Resources resources)
    {
        // Cleared before the path check, so a non-category path returns an empty list and leaves
        // lastResults empty.
        if (lastResults == null)
            lastResults = new ArrayList<>();
        else
            lastResults.clear();

        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        List<MediaMetadataCompat> trackListSource = new ArrayList<>();

        if (! CategoryPath.isCategoryOnly(categoryPath))
        {
            return mediaItems;
        }

        final EnumSet<Genre> genres = this.categories.getGenres();
        // Local records skip the genre filter unless record sorting is switched on
        boolean removeSortingByGenre = (sourceType == SourceType.LocalRecords) && !isRecordSortingEnabled();

        // Local records ignore the category path; their genre filter applies only when record
        // sorting is switched on.
        if ( ("__ROOT__".equals(categoryPath)) || (sourceType == SourceType.LocalRecords))
        {
            collectTracks(trackListSource, (removeSortingByGenre) ? null : genres);
        } else
        if (categoryPath.startsWith("__BY_GENRE__"))
        {
            String[] branches = CategoryPath.splitCategories(categoryPath);
            String leafCategory = branches[1];
            // Any leaf other than Favorites adds no tracks, so such paths return an empty list.
            if (leafCategory.equals(Genre.Favorites.toString()))
            {
                collectTracks(trackListSource, genres);
                // Keeps only the tracks the favorites manager lists among those from the selected
                // genres.
                Iterator<MediaMetadataCompat> iter = trackListSource.iterator();
                while (iter.hasNext())
                {
                    String track_id = iter.next().getDescription().getMediaId();
                    if (favorites.isFavorite(track_id) == false)
                    {
                        iter.remove();
                    }
                }
                final SharedPreferences pref =
                        PreferenceManager.
                                getDefaultSharedPreferences(
                                        RadioApplication.getInstance());

                // With the preference on, the genre-filtered favorites are kept and
                // refreshFavorites only updates the shared list; with it off, the list is replaced
                // by the shared favoriteTracks.
                final boolean scope_favorites = pref.getBoolean("favorites_scope_switch",
                                                                    false);
                if (scope_favorites)
                {
                    refreshFavorites();
                } else
                {
                    trackListSource.clear();
                    trackListSource.addAll(favoriteTracks);
                }
            }
        }
        else
        {
            Logger.e(tag, "Skipping unmatched mediaId: ", categoryPath);
        }

        // Local records skip the language and bitrate filters.
        if (sourceType != SourceType.LocalRecords)
            trackListSource = this.filterPlayable(trackListSource);

        if (this.getSourceType() == SourceType.LocalRecords)
        {
            this.sortByRank(trackListSource);
        }

        for (MediaMetadataCompat track : trackListSource)
        {
            mediaItems.add(this.toMediaItem(track));
        }

        // Stores the working list itself, replacing the list cleared at the start.
        this.lastResults = trackListSource;
        return mediaItems;
    }

    /**
     * Releases the sources and the record-manager subscription; caches, shared maps and state are
     * left untouched.
     */
    public void release()
    {
        this.recordManager.unsubsribe(this);

        remoteSource.clear();

        if (localRecords != null)
            localRecords.clear();
    }

    /**
     * Answers at once when already initialized; otherwise starts a CatalogLoadTask with this
     * provider and the callback. The callback may be null.
     */
    public void retrieveMediaAsync(final LoadCallback callback)
    {
        Logger.d(tag, "retrieveMediaAsync called");
        if (state == InitState.INITIALIZED) {
            if (callback != null) {
                callback.onLoaded(true);
            }
            return;
        }

        new CatalogLoadTask(this, callback).execute();
    }

    /**
     * Only records the change and marks the provider uninitialized; the matching source and cache
     * are set up by switchSource inside the next initialize().
     */
    public void setSourceType(SourceType type)
    {
        if (this.sourceType != type)
        {
            this.state = InitState.NON_INITIALIZED;
            this.sourceType = type;
        }
    }

    /**
     * Ignored unless the record source is active; the record's status is set to NONE before it is
     * added. The caches are not updated here.
     */
    public void addRecord(RecordRadiostationItem recordRadiostationItem)
    {
        if (activeSource instanceof RecordMediaSource)
        {
            RecordMediaSource localSource = ((RecordMediaSource) activeSource);
            recordRadiostationItem.setStatus(RecordRadiostationItem.STATUS.NONE);
            localSource.addItem(recordRadiostationItem);
        }
    }

    /**
     * Removes the track from the current cache and its source; the shared maps still hold it until
     * initialize() copies the cache again. A cache for the current type must exist.
     */
    public void removeTrack(String mediaId)
    {
        setState(InitState.NON_INITIALIZED);
        SourceCache cache = caches.get(sourceType);
        cache.removeTrack(mediaId);
    }

    /**
     * Builds a copy of the track with full and small artwork and stores it in the TrackEntry found
     * in the caches; after initialize() that entry is also in the shared map, so both see the art.
     * A track known only to the shared map, such as one added by putTrack, throws
     * IllegalStateException.
     */
    public synchronized void setArtwork(String mediaId, Bitmap bitmapFull, Bitmap bitmapSmall) {
        MediaMetadataCompat trackWithArt = getTrackWithArt(mediaId);
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder(trackWithArt);
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmapFull);
        builder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, bitmapSmall);
        trackWithArt = builder.build();
        TrackEntry element = findEntry(mediaId);
        if (element != null) {
            element.track = trackWithArt;
        }
        else
            throw new IllegalStateException("Unexpected error: Inconsistent data structures in " +
                    "MusicProvider");
    }

    /**
     * Writes only to the shared map; an existing entry gets the new metadata in place, which a
     * cache sharing that entry also sees, while a new id gets an entry no cache or genre list
     * knows.
     */
    public void putTrack(String mediaId, MediaMetadataCompat mediaMetadata)
    {
        if (tracksById.containsKey(mediaId))
        {
            tracksById.get(mediaId).setTrack(mediaMetadata);
        } else
        {
            tracksById.put(mediaId, new TrackEntry(mediaId, mediaMetadata));
        }
    }

    public synchronized void setLoading(boolean loading) {
        this.loading = loading;
    }

    public MediaMetadataCompat getTrack(String mediaId)
    {
        return findTrack(mediaId);
    }

    /**
     * Marks the provider uninitialized and resets the current cache; the next initialize() then
     * runs the cache's full load() and copies it again.
     */
    public void reload()
    {
        setState(InitState.NON_INITIALIZED);
        SourceCache cache = caches.get(sourceType);
        cache.reset();
    }

    /**
     * Local records always count; other caches count only while a network is available. With 10
     * remote tracks and 3 records, offline gives 3 and online 13.
     */
    public int countTracks()
    {
        int tracksCount = 0;
        boolean networkWork = NetworkUtils.isNetworkAvailable(RadioApplication.getInstance());
        for (SourceCache source: caches.values())
        {
            if (source.type == SourceType.LocalRecords)
                tracksCount += source.tracksById.size();
            else
            if(networkWork)
                tracksCount += source.tracksById.size();
        }
        return tracksCount;
    }

    /**
     * Prefers the shared map's entry and falls back to searching the caches when the id is absent
     * there or its track is null.
     */
    public MediaMetadataCompat getTrackWithArt(String mediaId) {
        MediaMetadataCompat track = null;
        if (tracksById.containsKey(mediaId))
            track = tracksById.get(mediaId).track;
        return track == null ? findTrack(mediaId) : track;
    }

    /**
     * Get the playable tracks of a category
     *
     * @return tracks of the category
     */
    public Iterable<MediaMetadataCompat> getTracksByCategory(String category) {
        // Empty unless initialized and the category is All, Favorites or a key of the shared genre
        // index. Results always pass filterPlayable, which works on a new list, so the shared
        // lists stay unedited.
        if (state != InitState.INITIALIZED || (!category.equals(Genre.All.name())
                && !category.equals(Genre.Favorites.name())
                && !genreIndex.containsKey(category))) {
            return Collections.emptyList();
        }

        if (category.equals(Genre.Favorites.name()))
        {
            return filterPlayable(favoriteTracks);
        } else
        if (category.equals(Genre.All.name()))
        {
            List<MediaMetadataCompat> fullList = new ArrayList<>();
            for (TrackEntry track: tracksById.values())
            {
                fullList.add(track.track);
            }
            return filterPlayable(fullList);
        }
        return filterPlayable(genreIndex.get(category));
    }

    /**
     * Reuses the last results when there are any; otherwise browses the root path, which stores
     * its list in lastResults. The returned list is the internal one, and a later loadChildren
     * call clears it.
     */
    public List<MediaMetadataCompat> getTracks()
    {
        if ((lastResults == null) ||
             (lastResults.size() == 0))
            this.loadChildren("__ROOT__", null);
        return lastResults;
    }
}
