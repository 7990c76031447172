/*
 * Serves radio stations as media-session metadata, taking them from a serialized local file when
 * one exists and otherwise from a gzipped JSON list downloaded over HTTP. loadStations drives the
 * flow: it clears the indexes, tries readCachedStations, falls back to fetchStations, then
 * rebuildIndexes turns each Station into metadata through buildMetadata and fills the lookup maps.
 * Media ids are the decimal string of the stream URL's hashCode, and stationsById, metadataById
 * and the sets in idsByGenre all share them. A freshly downloaded list is written back both to the
 * local file and to the injected StationRepository. Injection in the constructor must finish
 * before persistStations can use storage.
 */
package com.bradalio.radio.library;

import android.preference.PreferenceManager;
import android.support.v4.media.MediaMetadataCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.util.FileStorage;
import com.bradalio.radio.util.Logger;
import com.bradalio.radio.util.NetworkUtils;
import com.bradalio.radio.util.StationInfo;
import com.bradalio.radio.util.StationRepository;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.zip.GZIPInputStream;

/**
 * Source of music which downloads the station list as gzipped JSON and caches it locally.
 */
public class BradalioStationSource implements MusicSource {

    /**
     * Fallback download address, used only when the preference under KEY_STATION_LIST_URL has no
     * value.
     */
    private final String stationListUrl = "https://stations.example/list_stations/radio_station.json.gz";

    /** Default SharedPreferences key of the station-list URL; stationListUrl when unset. */
    public static final String KEY_STATION_LIST_URL = "station_list_url";

    /**
     * Reads the preference on every call, so a changed URL takes effect on the next fetch.
     */
    private String getStationListUrl() {
        return PreferenceManager.getDefaultSharedPreferences(RadioApplication.getInstance())
                .getString(KEY_STATION_LIST_URL, stationListUrl);
    }

    GenreFilter genreFilter;

    /**
     * Receives each downloaded list through replaceStations; assigned during injection in the
     * constructor.
     */
    StationRepository storage;

    /**
     * Metadata in station order; iterator() walks this list and rebuildIndexes refills it from
     * stations.
     */
    private ArrayList<MediaMetadataCompat> metadataList = new ArrayList<>();

    /**
     * Working list, replaced wholesale by readCachedStations, fetchStations or the background
     * thread in clear().
     */
    private ArrayList<Station> stations = new ArrayList<>();

    /**
     * Keyed by Station.getLocale(), with the media ids of the stations that have that locale;
     * filled as a side effect of buildMetadata and read by getGenresFor.
     */
    private ConcurrentMap<String, HashSet<String>> idsByGenre = new ConcurrentHashMap<>();

    /**
     * Media id to metadata, rebuilt by indexMetadata from metadataList.
     */
    private ConcurrentMap<String, MediaMetadataCompat> metadataById = new ConcurrentHashMap<>();

    /**
     * Media id to Station, rebuilt by fillCaches and read by getInfo.
     */
    private ConcurrentMap<String, Station> stationsById = new ConcurrentHashMap<>();

    /**
     * Cleared when clear() starts a refetch and set again once the background fetch has assigned
     * stations.
     */
    boolean loaded;

    /**
     * storage and genreFilter are set during injection, so they must not be used before this
     * call.
     */
    public BradalioStationSource() {
        RadioApplication.getAppComponent().injectStationSource(this);
    }

    /**
     * Hands the list to the repository with a second argument of 0; skipped when the application
     * instance is null.
     */
    private void persistStations(ArrayList<Station> fetchedStations) {
        if (RadioApplication.getInstance() != null) {
            storage.replaceStations(fetchedStations, 0);
        }
    }

    /**
     * Clears both targets first, so they mirror items exactly. The key
     * String.valueOf(url.hashCode()) matches the media id buildMetadata writes, so getInfo and
     * getTrack agree on ids; a URL whose hashCode is -12345 gets the key "-12345". Two URLs with
     * equal hashes share one key, and the later station wins in idMap while both stay in
     * targetList.
     */
    private void fillCaches(ArrayList<Station> items, ArrayList<MediaMetadataCompat> targetList, ConcurrentMap<String, Station> idMap) {
        targetList.clear();
        idMap.clear();
        for (Station s : items) {
            MediaMetadataCompat meta = buildMetadata(s);
            targetList.add(meta);
            idMap.put(String.valueOf(s.getUrl().hashCode()), s);
        }
    }

    /**
     * Serializes the whole list into the "LISTRADIOSTATION" file that readCachedStations reads
     * back; failures are logged and swallowed.
     */
    private void saveToStorage(ArrayList<Station> items) {
        if (RadioApplication.getInstance() != null) {
            try {
                FileStorage.writeObject(RadioApplication.getInstance(), "LISTRADIOSTATION", items);
            } catch (Exception ex) {
                Logger.error(Logger.makeTag(BradalioStationSource.class), ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Order matters: indexMetadata reads metadataList, so fillCaches must fill it first.
     */
    private void rebuildIndexes() {
        fillCaches(stations, metadataList, stationsById);
        indexMetadata();
    }

    /**
     * The body is always fed through GZIPInputStream, so it must be gzip data. Any exception or
     * OutOfMemoryError returns "". readLine drops line breaks, so lines are joined with no
     * separator. The connection is disconnected in every case, which also releases its stream.
     */
    private static String downloadGzipText(String spec) {
        // Declared outside the try so the finally block can disconnect even when opening the
        // stream throws.
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(spec);
            urlConnection = (HttpURLConnection) url.openConnection();
            // The body is unwrapped with GZIPInputStream below whatever the response headers say.
            urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            InputStream input = new GZIPInputStream(urlConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            input.close();
            return sb.toString();
        } catch (Exception | OutOfMemoryError e) {
            Logger.error("ISN_RemoteBradalioSource", "decompressGzipFileToString " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
        }
        return "";
    }

    /**
     * Later entries with the same media id overwrite earlier ones.
     */
    private void indexMetadata() {
        metadataById.clear();
        for (MediaMetadataCompat metadata : metadataList) {
            String id = metadata.getDescription().getMediaId();
            metadataById.put(id, metadata);
        }
    }

    /**
     * Replaces stations as a side effect, with null when nothing is cached, so callers can read
     * the field afterwards instead of the returned flag.
     */
    private boolean hasCachedStations() {
        this.stations = readCachedStations();
        return this.stations != null && this.stations.size() != 0;
    }

    /**
     * Returns null when the application instance is missing, the file does not exist, the stored
     * object is not a List, or reading throws. The cast checks only that the object is a List, not
     * the type of its elements.
     */
    private ArrayList<Station> readCachedStations() {
        ArrayList<Station> listStation = null;
        if (RadioApplication.getInstance() != null) {
            try {
                if (FileStorage.settingsFileExists(RadioApplication.getInstance(), "LISTRADIOSTATION")) {
                    Object obj = FileStorage.readObject(RadioApplication.getInstance(), "LISTRADIOSTATION");
                    listStation = (obj != null && obj instanceof List<?>) ? (ArrayList<Station>) obj : null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return listStation;
    }

    /**
     * Locks on this, the same monitor clear() takes around saveToStorage, so these two writers of
     * the file do not overlap.
     */
    private synchronized void saveCurrentStations() {
        saveToStorage(stations);
    }

    /**
     * Besides building metadata it records the media id under the station's locale in idsByGenre,
     * so every call also grows that index. Album, artist and description all carry the comment,
     * and a null URL or genre throws NullPointerException.
     */
    protected MediaMetadataCompat buildMetadata(Station station) {
        String title = station.getName();
        String album = station.getComment();
        String author = station.getComment();
        String description = station.getComment();
        int duration = Integer.MAX_VALUE; // Stream
        String genreStr = station.getGenre().name();
        String source = station.getUrl();
        String imageUrl = station.getImageUrl();
        String mediaId = String.valueOf(source.hashCode());
        String stationId = station.getId();

        final long trackNumber = 1;
        final long totalTrackCount = 1;
        long countBitrates = station.getBitrates().size();

        String bitrates = null;
        String uris = null;
        for (Station.Bitrate itemBitrate : station.getBitrates()) {
            if (bitrates == null) {
                bitrates = itemBitrate.getBitrate().toString();
                uris = itemBitrate.getUrl();
            }
            else {
                bitrates += "\u00a7" + itemBitrate.getBitrate().toString();
                uris += "\u00a7" + itemBitrate.getUrl();
            }
        }

        MediaMetadataCompat mMetadata = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                .putString("__SOURCE__", source)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, author)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, description)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genreStr)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, imageUrl)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString("com.bradalio.radio.METADATA_KEY_NAME_STREAM", title)
                .putString("__BRADALIO_ID_STATION__", stationId)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackNumber)
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, totalTrackCount)
                .putLong("__COUNT_TRACK_BITRATES__", countBitrates)
                .putString("__TRACK_BITRATES__", bitrates)
                .putString("__TRACK_BITRATES_SOURCE__", uris)
                .build();

        // The set is created on the first station seen with a locale; a null locale throws
        // NullPointerException because ConcurrentHashMap rejects null keys.
        HashSet<String> idsForGenre = idsByGenre.get(station.getLocale());
        if (idsForGenre == null) {
            idsForGenre = new HashSet<>();
            idsByGenre.put(station.getLocale(), idsForGenre);
        }
        idsForGenre.add(mediaId);

        return mMetadata;
    }

    @Override
    public Station getInfo(String mediaId) {
        // Returns null for an unknown id, or before rebuildIndexes has filled the map.
        return stationsById.get(mediaId);
    }

    @Override
    public void clear() {
        // Starts a background refetch rather than emptying anything, and does not rebuild the
        // indexes. fetchStations never returns null, but an empty result replaces stations and
        // skips saving. The fetched list is kept locally, since loadStations may replace the field meanwhile.
        loaded = false;
        new Thread(() -> {
            // Runs the download off the caller's thread; on any failure fetchStations gives an
            // empty list.
            ArrayList<Station> fetched = fetchStations(getStationListUrl());
            stations = fetched;
            loaded = true;
            if (fetched.size() > 0) {
                synchronized (this) { saveToStorage(fetched); }
                persistStations(fetched);
            }
        }).start();
    }

    @Override
    public MediaMetadataCompat getTrack(String id) {
        // Returns null for an unknown id.
        return metadataById.get(id);
    }

    @Override
    public void load() {
    }

    /**
     * Returns how many stations are now held, or 0 when neither the cache nor the download
     * produced any. The three index collections are cleared in place on every call, so an empty
     * result leaves them empty.
     */
    @Override
    public int loadStations() {
        if (metadataList == null) {
            metadataList = new ArrayList<>();
        }
        else {
            metadataList.clear();
        }
        if (idsByGenre == null) {
            idsByGenre = new ConcurrentHashMap<>();
        }
        else {
            idsByGenre.clear();
        }
        if (metadataById == null) {
            metadataById = new ConcurrentHashMap<>();
        }
        else {
            metadataById.clear();
        }
        int count;
        // The cache is tried only when memory is empty, and the download only when the cache is
        // empty too. Because the flag is recomputed after the cache, its final value means the
        // stations came from the network, which gates the saves below.
        boolean needLoadStations = stations == null || stations.size() == 0;
        if (needLoadStations) {
            hasCachedStations();
            needLoadStations = stations == null || stations.size() == 0;
        }
        if (needLoadStations) {
            stations = fetchStations(getStationListUrl());
        }
        // Example: a download of 3 stations gives count 3, rebuilds the indexes and saves them
        // both ways; an empty download gives 0 and saves nothing.
        count = stations != null && stations.size() > 0 ? stations.size() : 0;
        if (count > 0) {
            rebuildIndexes();
            if (needLoadStations) {
                // The file write runs on a new thread, while the repository write runs on the
                // caller's thread.
                new Thread(this::saveCurrentStations).start();
                persistStations(stations);
            }
        }
        return count;
    }

    @Override
    public Set<String> getGenresFor(String genreFilter) {
        // The key is the locale value buildMetadata stored; returns the map's own set, null for an
        // unknown key, and a null key throws NullPointerException.
        return idsByGenre.get(genreFilter);
    }

    @Override
    public void removeTrack(String trackId) {
    }

    @Override
    public Iterator<MediaMetadataCompat> iterator() {
        // May run loadStations on the calling thread, which can download the list over the
        // network.
        if (metadataList == null || metadataList.size() == 0) {
            loadStations();
        }
        return metadataList.iterator();
    }

    /**
     * Never returns null: the list is empty when offline, when downloadGzipText gives "", or when
     * parsing throws, since partial results are cleared then. Entries that fromDto rejects are
     * skipped, but the counter gets the raw array length; 10 entries with 2 unknown types give a
     * counter of 10 and 8 stations.
     */
    ArrayList<Station> fetchStations(String url) {
        ArrayList<Station> result = new ArrayList<>();
        if (!NetworkUtils.isNetworkAvailable(RadioApplication.getInstance())) {
            return result;
        }
        try {
            Gson gson = new GsonBuilder().create();
            String json = downloadGzipText(url);
            if (json.equals("")) {
                return result;
            }
            StationInfo[] listStationJson = gson.fromJson(json, StationInfo[].class);
            if (listStationJson == null || listStationJson.length == 0) {
                RadioApplication.getInstance().setCounter(0);
            }
            else {
                RadioApplication.getInstance().setCounter(listStationJson.length);
                for(StationInfo item : listStationJson) {
                    Station stationTemp = Station.fromDto(item);
                    if (stationTemp != null) {
                        result.add(stationTemp);
                    }
                }
            }
        } catch (Exception e) {
            result.clear();
            Logger.error("ISN_RemoteBradalioSource", "loadStationJSON " + e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
}
