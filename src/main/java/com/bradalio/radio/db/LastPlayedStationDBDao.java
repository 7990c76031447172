/*
 * greenDAO data access object that stores LastPlayedStation entities in LAST_PLAYED_STATION_DB,
 * with columns id, name and play time. Column n is Property n, bind index n+1 and cursor offset+n,
 * and these must stay aligned when columns change. AbstractDao writes through bindValues, reads
 * through readKey and the readEntity methods, and calls attachEntity to hand each loaded entity
 * the session.
 */
package com.bradalio.radio.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "LAST_PLAYED_STATION_DB".
*/
public class LastPlayedStationDBDao extends AbstractDao<LastPlayedStation, Long> {

    public static final String TABLENAME = "LAST_PLAYED_STATION_DB";

    /**
     * Properties of entity LastPlayedStation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Declared as java.util.Date but kept in an INTEGER column as milliseconds since the
         * epoch.
         */
        public final static Property PlayedAt = new Property(2, java.util.Date.class, "playedAt", false, "PLAYED_AT");
    }

    private DaoSession daoSession;

    public LastPlayedStationDBDao(DaoConfig config) {
        super(config);
    }
    
    public LastPlayedStationDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"LAST_PLAYED_STATION_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"PLAYED_AT\" INTEGER);"); // 2: playedAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LAST_PLAYED_STATION_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LastPlayedStation entity) {
        // The statement is reused, so clearing first means a null field stays unbound and is
        // written as SQL NULL, not as a value left over from the previous row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        java.util.Date playedAt = entity.getPlayedAt();
        if (playedAt != null) {
            // getTime() stores the Date as its millisecond count. A Date of 1500 ms is written as
            // 1500, and readEntity rebuilds it with new Date(1500).
            stmt.bindLong(3, playedAt.getTime());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LastPlayedStation entity) {
        // Same bindings for the platform SQLiteStatement; keep both versions identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        java.util.Date playedAt = entity.getPlayedAt();
        if (playedAt != null) {
            stmt.bindLong(3, playedAt.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, which is 0 for a query on
        // this table alone.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LastPlayedStation readEntity(Cursor cursor, int offset) {
        // The constructor takes id, playedAt, name, which differs from the column order, so
        // playedAt reads offset + 2 and name reads offset + 1. Swapping them would feed each field
        // the wrong column.
        LastPlayedStation entity = new LastPlayedStation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // playedAt
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LastPlayedStation entity, int offset) {
        // Refills an existing entity in place, field by field in column order, with the same null
        // handling and Date conversion.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPlayedAt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LastPlayedStation entity, long rowId) {
        // Writes the rowid SQLite assigned back into the entity, so a row inserted without an id
        // gets its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LastPlayedStation entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LastPlayedStation entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final void attachEntity(LastPlayedStation entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

}
