/*
 * Maps RadioStationItem objects to the sixteen-column RADIO_STATION_ITEM_DB table. On write it
 * turns Booleans into 1 or 0, Dates into millisecond longs and nulls into SQL NULL, and on read it
 * reverses each conversion. bindValues, readEntity and the Properties ordinals all follow the
 * column order of createTable, so adding or moving a column means changing all of them together.
 * It also offers two to-many lookups that select items by the DURATION or PLAY_COUNT column. Each
 * lookup builds its query once, caches it in a field shared by all threads, and runs a per-thread
 * copy with the caller's value.
 */
package com.bradalio.radio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "RADIO_STATION_ITEM_DB".
 * Where a field of RadioStationItem is named after something else than what StationRepository keeps in it,
 * the column is named after what it holds: sortIndex is the category (Station.sourceId), streamUrl the
 * station id, codec the stream URL, hidden the favourite flag, online the manual flag, playCount the
 * TypeStation id and duration the LocaleStation id.
*/
public class RadioStationItemDBDao extends AbstractDao<RadioStationItem, Long> {

    public static final String TABLENAME = "RADIO_STATION_ITEM_DB";

    /**
     * Properties of entity RadioStationItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * The Java field name (sortIndex) and the column name (CATEGORY) differ, and SQL built
         * from this property uses the column name.
         */
        public final static Property Category = new Property(2, Integer.class, "sortIndex", false, "CATEGORY");
        public final static Property IdStation = new Property(3, String.class, "streamUrl", false, "ID_STATION");
        public final static Property Bitrate = new Property(4, Integer.class, "bitrate", false, "BITRATE");
        public final static Property StreamUrl = new Property(5, String.class, "codec", false, "STREAM_URL");
        public final static Property LogoUrl = new Property(6, String.class, "logoUrl", false, "LOGO_URL");
        public final static Property Description = new Property(7, String.class, "description", false, "DESCRIPTION");
        public final static Property Favorite = new Property(8, Boolean.class, "hidden", false, "FAVORITE");
        public final static Property Manual = new Property(9, Boolean.class, "online", false, "MANUAL");
        public final static Property Enabled = new Property(10, Boolean.class, "enabled", false, "ENABLED");
        public final static Property CreatedAt = new Property(11, java.util.Date.class, "createdAt", false, "CREATED_AT");
        public final static Property UpdatedAt = new Property(12, java.util.Date.class, "updatedAt", false, "UPDATED_AT");
        public final static Property LastAccessAt = new Property(13, java.util.Date.class, "lastAccessAt", false, "LAST_ACCESS_AT");
        /**
         * playCount and duration are primitive long, so their columns are NOT NULL and are bound
         * and read without a null check.
         */
        public final static Property PlayCount = new Property(14, long.class, "playCount", false, "PLAY_COUNT");
        public final static Property Duration = new Property(15, long.class, "duration", false, "DURATION");
    }

    private DaoSession daoSession;

    /**
     * Each is built lazily on first use under this DAO's monitor, then reused, and holds one
     * parameter.
     */
    private Query<RadioStationItem> localeStation_ItemsQuery;
    private Query<RadioStationItem> typeStation_ItemsQuery;

    public RadioStationItemDBDao(DaoConfig config) {
        super(config);
    }
    
    public RadioStationItemDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here sets the statement parameter index (position + 1) and the cursor
        // offset used below; for example, BITRATE at position 4 is bound as parameter 5 and read
        // at offset + 4.
        db.execSQL("CREATE TABLE " + constraint + "\"RADIO_STATION_ITEM_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"CATEGORY\" INTEGER ," + // 2: sortIndex
                "\"ID_STATION\" TEXT ," + // 3: streamUrl
                "\"BITRATE\" INTEGER ," + // 4: bitrate
                "\"STREAM_URL\" TEXT ," + // 5: codec
                "\"LOGO_URL\" TEXT ," + // 6: logoUrl
                "\"DESCRIPTION\" TEXT ," + // 7: description
                "\"FAVORITE\" INTEGER ," + // 8: hidden
                "\"MANUAL\" INTEGER ," + // 9: online
                "\"ENABLED\" INTEGER ," + // 10: enabled
                "\"CREATED_AT\" INTEGER ," + // 11: createdAt
                "\"UPDATED_AT\" INTEGER ," + // 12: updatedAt
                "\"LAST_ACCESS_AT\" INTEGER ," + // 13: lastAccessAt
                "\"PLAY_COUNT\" INTEGER NOT NULL ," + // 14: playCount
                "\"DURATION\" INTEGER NOT NULL);"); // 15: duration
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RADIO_STATION_ITEM_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RadioStationItem entity) {
        // After clearing, every nullable field left unbound is written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        // The Integer is widened to long for binding, and readEntity narrows it back with getInt.
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(3, sortIndex);
        }
 
        String streamUrl = entity.getStreamUrl();
        if (streamUrl != null) {
            stmt.bindString(4, streamUrl);
        }
 
        Integer bitrate = entity.getBitrate();
        if (bitrate != null) {
            stmt.bindLong(5, bitrate);
        }
 
        String codec = entity.getCodec();
        if (codec != null) {
            stmt.bindString(6, codec);
        }
 
        String logoUrl = entity.getLogoUrl();
        if (logoUrl != null) {
            stmt.bindString(7, logoUrl);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }
 
        // A Boolean becomes 1 or 0 and null stays NULL, so each flag column has three states:
        // true, false and unset.
        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            stmt.bindLong(9, hidden ? 1L: 0L);
        }
 
        Boolean online = entity.getOnline();
        if (online != null) {
            stmt.bindLong(10, online ? 1L: 0L);
        }
 
        Boolean enabled = entity.getEnabled();
        if (enabled != null) {
            stmt.bindLong(11, enabled ? 1L: 0L);
        }
 
        // Stored as milliseconds since the epoch from Date.getTime(); for example, a Date 1.5
        // seconds after the epoch is stored as 1500.
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(12, createdAt.getTime());
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(13, updatedAt.getTime());
        }
 
        java.util.Date lastAccessAt = entity.getLastAccessAt();
        if (lastAccessAt != null) {
            stmt.bindLong(14, lastAccessAt.getTime());
        }
        // Bound without a check, so a value of 0 is written as 0 and never as NULL.
        stmt.bindLong(15, entity.getPlayCount());
        stmt.bindLong(16, entity.getDuration());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RadioStationItem entity) {
        // Binds exactly as the DatabaseStatement overload does, but for the Android
        // SQLiteStatement type; the two must keep the same index for each field, or rows written
        // through one overload would differ from rows written through the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(3, sortIndex);
        }
 
        String streamUrl = entity.getStreamUrl();
        if (streamUrl != null) {
            stmt.bindString(4, streamUrl);
        }
 
        Integer bitrate = entity.getBitrate();
        if (bitrate != null) {
            stmt.bindLong(5, bitrate);
        }
 
        String codec = entity.getCodec();
        if (codec != null) {
            stmt.bindString(6, codec);
        }
 
        String logoUrl = entity.getLogoUrl();
        if (logoUrl != null) {
            stmt.bindString(7, logoUrl);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }
 
        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            stmt.bindLong(9, hidden ? 1L: 0L);
        }
 
        Boolean online = entity.getOnline();
        if (online != null) {
            stmt.bindLong(10, online ? 1L: 0L);
        }
 
        Boolean enabled = entity.getEnabled();
        if (enabled != null) {
            stmt.bindLong(11, enabled ? 1L: 0L);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(12, createdAt.getTime());
        }
 
        java.util.Date updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(13, updatedAt.getTime());
        }
 
        java.util.Date lastAccessAt = entity.getLastAccessAt();
        if (lastAccessAt != null) {
            stmt.bindLong(14, lastAccessAt.getTime());
        }
        stmt.bindLong(15, entity.getPlayCount());
        stmt.bindLong(16, entity.getDuration());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the entity's columns start anywhere in the cursor, such as after another
        // table's columns in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RadioStationItem readEntity(Cursor cursor, int offset) {
        // Arguments follow the RadioStationItem constructor order, which matches column positions
        // 0 to 15. Flag columns are compared with != 0, so any non-zero stored value reads back as
        // true. The two NOT NULL columns are read without an isNull check.
        RadioStationItem entity = new RadioStationItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sortIndex
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // streamUrl
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // bitrate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // codec
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // logoUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // description
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // hidden
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // online
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // enabled
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // createdAt
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // updatedAt
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // lastAccessAt
            cursor.getLong(offset + 14), // playCount
            cursor.getLong(offset + 15) // duration
        );
        // A fresh instance is returned for every call; nothing here checks for an instance already
        // loaded with the same key.
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RadioStationItem entity, int offset) {
        // Overwrites every field of an existing instance in place. A NULL column sets the field
        // back to null, so no value survives from the entity's earlier state.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSortIndex(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setStreamUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBitrate(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setCodec(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLogoUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHidden(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setOnline(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setEnabled(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setCreatedAt(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setUpdatedAt(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setLastAccessAt(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        // There is no isNull check here because PLAY_COUNT and DURATION are declared NOT NULL.
        entity.setPlayCount(cursor.getLong(offset + 14));
        entity.setDuration(cursor.getLong(offset + 15));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RadioStationItem entity, long rowId) {
        // Replaces any id the entity held with the row id reported for the insert.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RadioStationItem entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RadioStationItem entity) {
        // The entity must not be null; a null id means no key is set yet.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true permits updates of rows loaded through this DAO.
        return true;
    }
    
    @Override
    protected final void attachEntity(RadioStationItem entity) {
        super.attachEntity(entity);
        // The entity gets the session for its relation lookups only after the superclass has
        // registered it.
        entity.attach(daoSession);
    }

    /** Internal query to resolve the "items" to-many relationship of LocaleStation. */
    public List<RadioStationItem> _queryLocaleStation_Items(Long duration) {
        // Synchronizing only the lazy build stops two threads from each creating a query, and once
        // built the cached query is never replaced.
        synchronized (this) {
            if (localeStation_ItemsQuery == null) {
                QueryBuilder<RadioStationItem> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, which setParameter fills on each
                // call.
                queryBuilder.where(Properties.Duration.eq(null));
                localeStation_ItemsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setParameter here cannot change
        // a query that another thread is running.
        Query<RadioStationItem> query = localeStation_ItemsQuery.forCurrentThread();
        // Selects items whose DURATION column equals the given value; for example, 3 returns every
        // row with DURATION 3, and an empty list if none match.
        query.setParameter(0, duration);
        return query.list();
    }

    /** Internal query to resolve the "items" to-many relationship of TypeStation. */
    public List<RadioStationItem> _queryTypeStation_Items(Long playCount) {
        // Uses the same lazy, synchronized build as _queryLocaleStation_Items, but on its own
        // cached field.
        synchronized (this) {
            if (typeStation_ItemsQuery == null) {
                QueryBuilder<RadioStationItem> queryBuilder = queryBuilder();
                // Filters on PLAY_COUNT, with null again standing in for parameter 0.
                queryBuilder.where(Properties.PlayCount.eq(null));
                typeStation_ItemsQuery = queryBuilder.build();
            }
        }
        Query<RadioStationItem> query = typeStation_ItemsQuery.forCurrentThread();
        // For example, a playCount of 2 returns every row whose PLAY_COUNT is 2.
        query.setParameter(0, playCount);
        return query.list();
    }

}
