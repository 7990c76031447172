/*
 * greenDAO data access object that maps StreamEntity rows to the BITRATE_STATION_DB table. Its
 * columns are id, record id, bitrate, URL and the owning station item's id. The Properties
 * ordinals, CREATE TABLE column order, 1-based bind indexes and cursor offsets must all line up:
 * column n is Property n, bind index n+1 and cursor offset+n. AbstractDao calls bindValues to
 * write, readEntity and readKey to read, and attachEntity to hand each loaded entity the session.
 * The query helper loads all streams that belong to one station item.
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
 * DAO for table "BITRATE_STATION_DB".
*/
public class BitrateStationDBDao extends AbstractDao<StreamEntity, Long> {

    public static final String TABLENAME = "BITRATE_STATION_DB";

    /**
     * Properties of entity StreamEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IdRecord = new Property(1, String.class, "idRecord", false, "ID_RECORD");
        public final static Property Bitrate = new Property(2, Integer.class, "bitrate", false, "BITRATE");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property RadioStationItemId = new Property(4, Long.class, "radioStationItemId", false, "RADIO_STATION_ITEM_ID");
    }

    private DaoSession daoSession;

    private Query<StreamEntity> radioStationItem_BitrateStationsQuery;

    public BitrateStationDBDao(DaoConfig config) {
        super(config);
    }
    
    public BitrateStationDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so it aliases the SQLite rowid, and an insert with no id
        // gets one assigned. RADIO_STATION_ITEM_ID holds the owning item's id as a plain INTEGER,
        // with no constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"BITRATE_STATION_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ID_RECORD\" TEXT ," + // 1: idRecord
                "\"BITRATE\" INTEGER ," + // 2: bitrate
                "\"URL\" TEXT ," + // 3: url
                "\"RADIO_STATION_ITEM_ID\" INTEGER);"); // 4: radioStationItemId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BITRATE_STATION_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StreamEntity entity) {
        // Statements are reused between rows, so old bindings are cleared first. A null field is
        // then simply left unbound and is written as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String idRecord = entity.getIdRecord();
        if (idRecord != null) {
            stmt.bindString(2, idRecord);
        }
 
        Integer bitrate = entity.getBitrate();
        if (bitrate != null) {
            // The Integer bitrate is widened to long for binding, and readEntity reads it back
            // with getInt.
            stmt.bindLong(3, bitrate);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        Long radioStationItemId = entity.getRadioStationItemId();
        if (radioStationItemId != null) {
            stmt.bindLong(5, radioStationItemId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StreamEntity entity) {
        // Same bindings as the DatabaseStatement version, for the platform SQLiteStatement. Both
        // must change together if a column is added or moved.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String idRecord = entity.getIdRecord();
        if (idRecord != null) {
            stmt.bindString(2, idRecord);
        }
 
        Integer bitrate = entity.getBitrate();
        if (bitrate != null) {
            stmt.bindLong(3, bitrate);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }
 
        Long radioStationItemId = entity.getRadioStationItemId();
        if (radioStationItemId != null) {
            stmt.bindLong(5, radioStationItemId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor: 0 for a query on this table
        // alone, and larger when the row is joined with other tables.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public StreamEntity readEntity(Cursor cursor, int offset) {
        StreamEntity entity = new StreamEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // idRecord
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // bitrate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // radioStationItemId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, StreamEntity entity, int offset) {
        // Refills an existing entity in place instead of creating a new one. Every field is
        // overwritten, nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setIdRecord(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBitrate(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRadioStationItemId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(StreamEntity entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so an entity inserted without an id
        // has one afterwards. Because _id aliases the rowid, the two are the same number.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(StreamEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(StreamEntity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final void attachEntity(StreamEntity entity) {
        super.attachEntity(entity);
        // Hands the entity the session after the base class has registered it.
        entity.attach(daoSession);
    }

    /** Internal query to resolve the "bitrateStations" to-many relationship of RadioStationItem. */
    public List<StreamEntity> _queryRadioStationItem_BitrateStations(Long radioStationItemId) {
        synchronized (this) {
            // The query is built once, under the DAO's lock. eq(null) only reserves parameter 0,
            // which every call fills with the real id.
            if (radioStationItem_BitrateStationsQuery == null) {
                QueryBuilder<StreamEntity> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.RadioStationItemId.eq(null));
                radioStationItem_BitrateStationsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy owned by this thread, so setting the parameter here does
        // not race with other threads using the shared query. For an id of 7, the call lists the
        // rows whose RADIO_STATION_ITEM_ID is 7.
        Query<StreamEntity> query = radioStationItem_BitrateStationsQuery.forCurrentThread();
        query.setParameter(0, radioStationItemId);
        return query.list();
    }

}
