/*
 * Wraps a greenDAO database holding stations, their stream rows, locales, station types, genres,
 * last-played entries and recordings. create() builds the instance, registers it on EventBus and
 * opens the database, and every public method then works through the shared daoSession and
 * daoMaster. Static lookup maps, built from the locale and type tables, link each inserted station
 * to a locale id (stored via setDuration) and a type id (stored via setPlayCount). Multi-row
 * writes run in a transaction begun on daoMaster's database and closed by finishTransaction, which
 * commits only if setTransactionSuccessful was reached. A REQUEST_WRITE_EXTERNAL_ALLOWED event
 * closes and reopens the database.
 */
package com.bradalio.radio.util;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.bradalio.radio.RadioApplication;
import com.bradalio.radio.db.BitrateStationDBDao;
import com.bradalio.radio.db.DaoMaster;
import com.bradalio.radio.db.DaoSession;
import com.bradalio.radio.db.LastPlayedStation;
import com.bradalio.radio.db.LastPlayedStationDBDao;
import com.bradalio.radio.db.LocaleStation;
import com.bradalio.radio.db.RadioStation;
import com.bradalio.radio.db.RadioStationItem;
import com.bradalio.radio.db.RadioStationItemDBDao;
import com.bradalio.radio.db.RecordEntity;
import com.bradalio.radio.db.StreamEntity;
import com.bradalio.radio.db.TypeStation;
import com.bradalio.radio.library.Genre;
import com.bradalio.radio.library.MusicSource;
import com.bradalio.radio.library.PlayerEvent;
import com.bradalio.radio.library.Station;
import com.bradalio.radio.record.RecordRadiostationItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StationRepository {
    /**
     * Keyed by the name stored in the locale table, which ensureLocales writes as
     * Language.toString(). addStation and replaceStations look it up with station.getLocale().
     * These maps are static, so they are shared by every instance.
     */
    private static Map<String, LocaleStation> localeByName;
    private static Map<Long, LocaleStation> localeById;
    /**
     * Keyed by Station.Genre.get applied to each stored type name. A later type row with the same
     * resolved key replaces the earlier one.
     */
    private static Map<Station.Genre, TypeStation> typeStationByType;
    private static Map<Long, TypeStation> typeStationById;
    private static Map<Long, String> typeNameById = new HashMap<>();
    private static Map<Long, Station.Genre> typeById = new HashMap<>();

    /**
     * Fetched lazily by getMediaProvider.
     */
    MusicSource mediaProvider;
    /**
     * Written under the lock in setSessionActive but read by open() without it, hence volatile.
     */
    private volatile boolean initialized;
    Context context;
    DaoSession daoSession = null;
    DaoMaster daoMaster = null;

    private StationRepository(Context context) {
        this.context = context;
        EventBus.getDefault().register(this);
    }

    /**
     * The id is null, so the DAO assigns the row key on insert.
     */
    private static RadioStationItem toStationEntity(Station station) {
        RadioStationItem radioStationDB = new RadioStationItem(null,
                station.getName(),
                station.getSourceId(),
                station.getId(),
                station.getMainBitrate(),
                station.getUrl(),
                station.getImageUrl(),
                station.getComment(),
                station.isFavorite(),
                station.isManual(),
                station.isChanged(),
                station.getDate(),
                station.getRecordStart(),
                station.getRecordEnd(),
                0L,
                0L);
        return radioStationDB;
    }

    /**
     * Callers must go through this factory, because the constructor alone leaves daoSession null.
     */
    public static StationRepository create(Context context) {
        StationRepository repository = new StationRepository(context);
        repository.open();
        return repository;
    }

    /**
     * The locale pair and the type pair are checked separately, so one can be rebuilt while the
     * other is kept.
     */
    private static void loadLookupMaps(final List<LocaleStation> localesFromDB, final List<TypeStation> typesFromDB) {
        // Each pair of maps is built only while still null or empty, so a pair built from tables
        // that were not seeded yet is built again. An exception part way leaves a partly filled
        // map that is never rebuilt.
        if (localeByName == null || localeByName.isEmpty()) {
            try {
                localeByName = new HashMap<>(localesFromDB.size());
                localeById = new HashMap<>(localesFromDB.size());
                for (final LocaleStation localeStationDB : localesFromDB) {
                    localeByName.put(localeStationDB.getName(), localeStationDB);
                    localeById.put(localeStationDB.getId(), localeStationDB);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ISN_TAG", e.toString());
            }
        }

        if (typeStationByType == null || typeStationByType.isEmpty()) {
            try {
                typeStationByType = new HashMap<>(typesFromDB.size());
                typeStationById = new HashMap<>(typesFromDB.size());
                for (final TypeStation typeStation : typesFromDB) {
                    typeStationByType.put(Station.Genre.get(typeStation.getName()), typeStation);
                    typeStationById.put(typeStation.getId(), typeStation);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ISN_TAG", e.toString());
            }
        }


    }

    /**
     * Clearing initialized is what lets open() build a new session instead of returning early.
     */
    private synchronized void setSessionActive(boolean active) {
        if (!active) {
            daoSession = null;
            daoMaster = null;
            initialized = false;
        } else {
              initialized = true;
        }
    }

    /**
     * The id is null, so insert assigns it. addRecordedStation links the station afterwards with
     * setStationId.
     */
    private RecordEntity toRecordEntity(RecordRadiostationItem item) {
        RecordEntity recordRadiostationItem = new RecordEntity(
                null,
                item.getNameFileStream(),
                item.getNameFileHeaderStream(),
                item.getFileNameLogo(),
                item.getStartRecord(),
                item.getEndRecord(),
                item.getScheduledDuration(),
                item.getFolderStorage(),
                item.isExternalDir(),
                0L
        );
        return recordRadiostationItem;
    }

    /**
     * Only the first row with this stream URL is touched. The entity's hidden field is the
     * FAVORITE column.
     */
    private void updateStationFavorite(String streamUrl, boolean value) {
        QueryBuilder<RadioStationItem> query = daoSession.getRadioStationItemDao().queryBuilder();
        // Only an exact stream URL match counts; if no row matches, nothing is written.
        query = query.where(RadioStationItemDBDao.Properties.StreamUrl.eq(streamUrl));

        List<RadioStationItem> list = query.list();
        if (list.size() > 0) {
            RadioStationItem stationItem = list.get(0);
            stationItem.setHidden(value);
            stationItem.update();
        }
    }

    /**
     * Rows whose Favorite column is true get hidden=false, which clears that column.
     */
    private void clearFavorites() {
        QueryBuilder<RadioStationItem> query = daoSession.getRadioStationItemDao().queryBuilder();
        query = query.where(RadioStationItemDBDao.Properties.Favorite.eq(true));

        List<RadioStationItem> list = query.list();
        // Each row is updated on its own statement. updateFavorites wraps this in its own
        // transaction.
        for (RadioStationItem radioStationDB : list) {
            radioStationDB.setHidden(false);
            radioStationDB.update();
        }
    }

    /**
     * Can be called when no transaction was begun, for example when a table's count already
     * matched. An open transaction that was never marked successful is rolled back here.
     */
    private void finishTransaction() {
        if (daoMaster != null && daoMaster.getDatabase() != null) {
            if (daoMaster.getDatabase().inTransaction()) {
                daoMaster.getDatabase().endTransaction();
            }
        }
    }

    private String getDatabaseName() {
        // Changing this name opens a different, empty database file.
        return "radio-db-00";
    }

    private MusicSource getMediaProvider() {
        if (mediaProvider == null) {
            mediaProvider = RadioApplication.getAppComponent().getMusicSource();
        }
        return mediaProvider;
    }

    /**
     * Each step seeds its table in its own transaction, so one failing does not undo the others.
     */
    private void ensureAllTables() {
        ensureLocales();
        ensureStationTypes();
        ensureGenres();
    }

    private boolean isInitialized() {
        return initialized;
    }
    private void ensureGenres() {
        try {
            AbstractDao<RadioStation, Long> daoGenreRadio = daoSession.getGenreRadioDao();
            // Reseeds when the row count differs from the enum size. For example, with 12 enum
            // values and 10 rows, all rows are deleted and 12 new ones inserted. The new rows
            // start with no favorite flag, so stored genre selections are lost.
            if (daoGenreRadio.count() != Genre.values().length) {
                daoMaster.getDatabase().beginTransaction();
                daoSession.getGenreRadioDao().deleteAll();
                for (final Genre genre : Genre.values()) {
                    RadioStation radioStation = new RadioStation();
                    radioStation.setName(genre.name());
                    daoGenreRadio.insert(radioStation);
                }

                daoMaster.getDatabase().setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ISN_TAG", e.toString());
        } finally {
            finishTransaction();
        }
    }

    private void ensureLocales() {
        try {
            AbstractDao<LocaleStation, Long> daoLocale = daoSession.getLocaleStationDao();
            if (daoLocale.count() != MusicSource.Language.values().length) {
                daoMaster.getDatabase().beginTransaction();
                daoSession.getLocaleStationDao().deleteAll();
                for (final MusicSource.Language language : MusicSource.Language.values()) {
                    // The stored name is language.toString(), which must match what
                    // station.getLocale() returns for lookups to succeed.
                    LocaleStation localeStationDB = new LocaleStation(null, language.toString(), "");
                    daoLocale.insert(localeStationDB);
                }
                daoMaster.getDatabase().setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ISN_TAG", e.toString());
        } finally {
            finishTransaction();
        }
    }

    private void ensureStationTypes() {
        try {
            AbstractDao<TypeStation, Long> daoTypes = daoSession.getTypeStationDao();
            if (daoTypes.count() != Station.Genre.values().length) {
                daoMaster.getDatabase().beginTransaction();
                daoSession.getTypeStationDao().deleteAll();
                for (final Station.Genre genre : Station.Genre.values()) {
                    TypeStation typeStationDB = new TypeStation();
                    // The stored name is genre.name(), which loadLookupMaps turns back into a key
                    // with Station.Genre.get.
                    typeStationDB.setName(genre.name());
                    daoTypes.insert(typeStationDB);
                }

                daoMaster.getDatabase().setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ISN_TAG", e.toString());
        } finally {
            finishTransaction();
        }
    }
  
  /**
   * Returns the new row id, or -1 when the locale or genre is unknown, insert fails, or an
   * exception occurs. With nested true the caller owns the transaction, as in addRecordedStation,
   * so here it is neither begun nor ended. When not nested, every failure path rolls back because
   * the success mark is set only after the station and its streams are inserted.
   */
  public long addStation(Station station, boolean nested) {
    long stationId = -1;
    try {
        AbstractDao<RadioStationItem, Long> stationDao = daoSession.getRadioStationItemDao();
        AbstractDao<StreamEntity, Long> bitrateDao = daoSession.getBitrateStationDao();
        // Only loads what the tables already hold; unlike replaceStations it does not seed them.
        // With empty tables every lookup misses and -1 is returned.
        if (localeByName == null || localeByName.size() == 0) {
          List<TypeStation> typesFromDB = daoSession.getTypeStationDao().loadAll();
          loadLookupMaps(daoSession.getLocaleStationDao().loadAll(), typesFromDB);
        }

        if (!nested) {
            daoMaster.getDatabase().beginTransaction();
        }

        RadioStationItem item = toStationEntity(station);
        LocaleStation localeStationDB = localeByName.get(station.getLocale());
        if (localeStationDB == null) {
            Log.d("ISN_TAG", "localeStationDB not found: " + item.getName() + " , " + item.getName());
            stationId = -1;
        } else {
            TypeStation typeStationDB = typeStationByType.get(station.getGenre());
            if (typeStationDB == null) {
                Log.d("ISN_TAG", "typeStationDB not found: " + item.getName() + " , " + item.getName());
                stationId = -1;
            } else {
                item.setDuration(localeStationDB.getId());
                item.setPlayCount(typeStationDB.getId());
                stationId = stationDao.insert(item);
                // greenDAO returns the row id, so a value below 1 is treated as a failed insert.
                if (stationId < 1) {
                    Log.d("ISN_TAG", "station do not added: " + item.getName() + " , " + item.getName());
                } else {
                    // The new stream rows are also appended to the entity's list, and the item to
                    // the locale's and type's item lists, so those cached objects reflect the
                    // insert without reloading.
                    List<StreamEntity> bitrates = item.getBitrateStations();
                    for (Station.Bitrate bitrate : station.getBitrates()) {
                        // The bitrate's URL fills both string fields, and stationId links the
                        // stream row to its station.
                        StreamEntity streamEntity = new StreamEntity(null, bitrate.getUrl(), bitrate.getBitrate(), bitrate.getUrl(), stationId);
                        bitrateDao.insert(streamEntity);
                        bitrates.add(streamEntity);
                    }

                    localeStationDB.getItems().add(item);
                    typeStationDB.getItems().add(item);

                    if (!nested) {
                        daoMaster.getDatabase().setTransactionSuccessful();
                    }
                }
            }
        }
    } catch (Exception e) {
        e.printStackTrace();
        Log.e("ISN_TAG", e.toString());
    } finally {
        if (!nested) {
            finishTransaction();
        }
    }

    return stationId;
  }

    /**
     * The station and record inserts share one transaction: addStation runs nested, so it does not
     * commit by itself. It commits only when both inserts return ids of 1 or more, so a failed
     * record insert also rolls back the station. For example, station id 42 and record id 7
     * commits and returns 7; an unknown locale returns -1 and writes nothing.
     */
    public long addRecordedStation(RecordRadiostationItem recordRadiostation) {
        long recorderId = -1;
        try {
            AbstractDao<RecordEntity, Long> recorderDao = daoSession.getRecordRadiostationItemDao();
            daoMaster.getDatabase().beginTransaction();

            final RecordEntity record = toRecordEntity(recordRadiostation);
            Station stationItem = recordRadiostation.getItem();

            long stationId = addStation(stationItem, true);
            if (stationId < 1) {
                recorderId = -1;
            } else {
                record.setStationId(stationId);
                recorderId = recorderDao.insert(record);
                if (recorderId >= 1) {
                    daoMaster.getDatabase().setTransactionSuccessful();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ISN_TAG", e.toString());
        } finally {
            finishTransaction();
        }

        return recorderId;
    }

    /**
     * Each key is the decimal hashCode of a favorite row's codec string, so two codecs with equal
     * hashes yield one entry. The LinkedHashSet keeps the query's row order.
     */
    public Set<String> getFavoriteKeys() {
        Set<String> favoritesSet = new LinkedHashSet();
        QueryBuilder<RadioStationItem> query = daoSession.getRadioStationItemDao().queryBuilder();
        query = query.where(RadioStationItemDBDao.Properties.Favorite.eq(true));

        List<RadioStationItem> stationList = query.list();
        for (final RadioStationItem station : stationList) {
            favoritesSet.add(String.valueOf(station.getCodec().hashCode()));
        }
        return favoritesSet;
    }

    public void setStationFavorite(String mediaId, boolean value) {
        // Maps a media id to a stream URL through the provider's "__SOURCE__" metadata. If the
        // track or that value is missing, nothing happens. This runs without a transaction.
        MediaMetadataCompat mediaMetadata = getMediaProvider().getTrack(mediaId);
        if (mediaMetadata != null) {
            String streamUrl = mediaMetadata.getString("__SOURCE__");
            if (streamUrl != null) {
            updateStationFavorite(streamUrl, value);
            }
        }
    }
    /**
     * The order matters. Tables are seeded and the maps loaded first. Favorites are read before
     * the deletion so they can be reapplied. Then the non-manual rows of this category and their
     * streams are deleted, the new stations are inserted, and the favorites restored, all in one
     * transaction. Any exception rolls back the deletion too, leaving the old stations. The
     * seeding steps commit separately, before this transaction begins.
     */
    public void replaceStations(ArrayList<Station> stations, int category) {
        try {
            ensureAllTables();

            Log.d("ISN_TAG", "count station: " + Integer.toString(stations.size()));
            List<TypeStation> typesFromDB = daoSession.getTypeStationDao().loadAll();
            final List<LocaleStation> localesFromDB = daoSession.getLocaleStationDao().loadAll();
            loadLookupMaps(localesFromDB, typesFromDB);

            final AbstractDao<RadioStationItem, Long> stationDao = daoSession.getRadioStationItemDao();
            QueryBuilder<RadioStationItem> query = stationDao.queryBuilder();
            query = query.where(RadioStationItemDBDao.Properties.Favorite.eq(true));
            // Cache old favorites
            List<RadioStationItem> favoritesOld = query.list();

            daoMaster.getDatabase().beginTransaction();
            AbstractDao<StreamEntity, Long> bitrateDao = daoSession.getBitrateStationDao();

            QueryBuilder<RadioStationItem> querySave = stationDao.queryBuilder();
            querySave = querySave.where(
                    RadioStationItemDBDao.Properties.Manual.notEq(true),
                    RadioStationItemDBDao.Properties.Category.eq(category)
            ) ;
            // Deletes only non-manual rows of this category, and the stream rows of those stations.
            DeleteQuery<StreamEntity> streamsOfStation = bitrateDao.queryBuilder()
                    .where(BitrateStationDBDao.Properties.RadioStationItemId.eq(0L)).buildDelete();
            // One delete statement is built with a placeholder id and rebound to each removed
            // station's id. The rows are listed before the bulk delete below, because their ids
            // are needed first.
            for (RadioStationItem removed : querySave.list()) {
                streamsOfStation.setParameter(0, removed.getId());
                streamsOfStation.executeDeleteWithoutDetachingEntities();
            }
            querySave.buildDelete().executeDeleteWithoutDetachingEntities();

            // The deletes above leave deleted entities in the DAO identity caches. Clearing them
            // prevents stale objects being returned for reused keys.
            daoSession.clearDaoCaches();

            for (final Station station : stations) {
                RadioStationItem item = toStationEntity(station);
                // A station whose locale or genre is unknown is skipped with a log line, not
                // treated as an error.
                LocaleStation localeStationDB = localeByName.get(station.getLocale());
                if (localeStationDB == null) {
                    Log.d("ISN_TAG", "localeStationDB not found: " + item.getName() + " , " + item.getName());
                    continue;
                }

                TypeStation typeStationDB = typeStationByType.get(station.getGenre());
                if (typeStationDB == null) {
                    Log.d("ISN_TAG", "typeStationDB not found: " + item.getName() + " , " + item.getName());
                    continue;
                }

              item.setDuration(localeStationDB.getId());
              item.setPlayCount(typeStationDB.getId());

              long stationId = stationDao.insert(item);
              List<StreamEntity> bitrates = item.getBitrateStations();
              if (stationId < 1) {
                  Log.d("ISN_TAG", "station do not added: " + item.getName() + " , " + item.getName());
              } else {
                  for (final Station.Bitrate bitrate : station.getBitrates()) {
                      StreamEntity streamEntity = new StreamEntity(null, bitrate.getUrl(), bitrate.getBitrate(), bitrate.getUrl(), stationId);
                      bitrateDao.insert(streamEntity);
                      bitrates.add(streamEntity);
                  }
              }

              localeStationDB.getItems().add(item);
              typeStationDB.getItems().add(item);
            }

            // Restore favorite
            for (final RadioStationItem station : favoritesOld) {
                if (station.getHidden()) {
                    updateStationFavorite(station.getCodec(), true);
                }
            }

            // Reached only if every step above completed without an exception, so the whole
            // replacement commits together.
            daoMaster.getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ISN_TAG", e.toString());
        } finally {
            finishTransaction();
        }
    }

    /**
     * Updates the first entry with this key or inserts a new one, with no transaction. The
     * LAST_PLAYED_CHANGED event is posted only after the write succeeds. On an exception nothing
     * is posted and only a stack trace is printed.
     */
    public void recordLastPlayed(Date date, String key) {
        try {
            AbstractDao<LastPlayedStation, Long> lastPlayedDao = daoSession.getLastPlayedStationDao();
            QueryBuilder<LastPlayedStation> query = lastPlayedDao.queryBuilder();
            query = query.where(LastPlayedStationDBDao.Properties.Name.eq(key));

            List<LastPlayedStation> list = query.list();
            if (list.size() > 0) {
                LastPlayedStation lastPlayedStation = list.get(0);
                lastPlayedStation.setPlayedAt(date);
                lastPlayedStation.update();
            } else {
                LastPlayedStation lastPlayedStation = new LastPlayedStation(null, date, key);
                lastPlayedDao.insert(lastPlayedStation);
            }

            EventBus.getDefault().post(new PlayerEvent(PlayerEvent.EventType.LAST_PLAYED_CHANGED, key));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Clears every favorite, then marks the stations behind the given media ids, all in one
     * transaction. For a set {a, b}, all flags end cleared except the first rows whose stream URLs
     * come from a and b. Any exception rolls back, keeping the previous favorites.
     */
    public void updateFavorites(final Set<String> favoritesSet) {
        try {
            daoMaster.getDatabase().beginTransaction();
            clearFavorites();

            for (final String mediaId : favoritesSet) {
                MediaMetadataCompat mediaMetadata = getMediaProvider().getTrack(mediaId);
                if (mediaMetadata != null) {
                    String streamUrl = mediaMetadata.getString("__SOURCE__");
                    if (streamUrl != null) {
                        updateStationFavorite(streamUrl, true);
                    }
                }
            }

            daoMaster.getDatabase().setTransactionSuccessful();
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("ISN_TAG", e.toString());
        } finally {
            finishTransaction();
        }
    }

    /**
     * Seeds the tables if the genre table is empty, then makes each genre row's favorite flag
     * match membership in the set, treating null as false. It returns true if any row changed. For
     * example, row A true, row B null and set {B} gives A false, B true, and returns true. Each
     * row is updated separately, with no transaction.
     */
    public boolean storeSelectedGenres(final EnumSet<Genre> genres) {
        boolean updated = false;
        try {
            if (daoSession.getGenreRadioDao().queryBuilder().build().list().size() == 0) {
                ensureAllTables();
            }
            for (final RadioStation radioStation : daoSession.getGenreRadioDao().queryBuilder().build().list()) {
                Genre element = Genre.get(radioStation.getName());
                // Only stations whose selection state actually changes are written back
                boolean changed = false;
                if (genres.contains(element)) {
                    if (radioStation.getFavorite() == null || radioStation.getFavorite() == false) {
                        radioStation.setFavorite(true);
                        changed = true;
                    }
                } else {
                    if (radioStation.getFavorite() != null && radioStation.getFavorite() == true) {
                        radioStation.setFavorite(false);
                        changed = true;
                    }
                }

                if (changed) {
                    updated = true;
                    radioStation.update();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ISN_TAG", "storeSelectGenres: " + e.toString());
        }

        return updated;
    }

    /**
     * An empty set is returned while no session is open. Otherwise it returns at most 64 names,
     * newest first, in that order.
     */
    public Set<String> getLastPlayedIds() {
        Set<String> lastPlayedSet = new LinkedHashSet();
        if (daoSession == null) {
            return lastPlayedSet;
        }

        QueryBuilder<LastPlayedStation> query = daoSession.getLastPlayedStationDao().queryBuilder();

        query.limit(64);
        query.orderDesc(LastPlayedStationDBDao.Properties.PlayedAt);

        List<LastPlayedStation> list = query.build().list();
        for (final LastPlayedStation lastPlayedStation : list) {
            lastPlayedSet.add(lastPlayedStation.getName());
        }
        return lastPlayedSet;

    }

    /**
     * Null flags count as not selected. If an exception occurs, the genres collected so far are
     * returned.
     */
    public EnumSet<Genre> getSelectedGenres() {
        EnumSet<Genre> selectGenres = EnumSet.noneOf(Genre.class);
        try {
            daoSession.getGenreRadioDao();
            for (final RadioStation radioStation : daoSession.getGenreRadioDao().queryBuilder().build().list()) {
                if (radioStation.getFavorite() != null && radioStation.getFavorite() == true) {
                    selectGenres.add(Genre.get(radioStation.getName()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ISN_TAG", "getSelectGenres: " + e.toString());
        }

        return selectGenres;
    }

    // SECTION #DATABASE
    void open() {
        // Gen the session
        if (isInitialized()) {
            // An open session is kept. After setSessionActive(false), the next call builds a new
            // one.
            return;
        }

        // greenDAO's DevOpenHelper drops and recreates all tables when the schema version changes.
        DatabaseOpenHelper helper = new DaoMaster.DevOpenHelper(this.context, getDatabaseName());
        try {

            Database db = helper.getWritableDb();
            daoSession = new DaoMaster(db).newSession();

            // Built on the same Database as the session, so transactions begun through
            // daoMaster.getDatabase() cover the session's DAO writes.
            daoMaster = new DaoMaster(db);
            setSessionActive(true);
        } catch (Exception e) {
            // Clears the fields so isInitialized stays false and a later open() retries.
            setSessionActive(false);
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onMessageEvent(PlayerEvent playerEvent) {
        if (playerEvent.getType() == PlayerEvent.EventType.REQUEST_WRITE_EXTERNAL_ALLOWED) {
            daoSession.getDatabase().close(); // Close database
            // This must come before open(), which otherwise would return early and keep the closed
            // session. The listeners are notified only after the new session is in place.
            setSessionActive(false);

            open();

            EventBus.getDefault().post(new PlayerEvent(PlayerEvent.EventType.UPDATE_AFTER_REINIT_BASE));
        }
    }
}
