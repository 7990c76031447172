/*
 * Stores RecordEntity objects in the RECORD_RADIOSTATION_ITEM_DB table. Several fields sit in
 * columns with other names: streamFileName in STATION_NAME, headerFileName in FILE_NAME,
 * logoFileName in FILE_PATH, scheduledDuration in STATION_ID, storageFolder in TITLE, externalDir
 * in COMPLETED and stationId in FILE_SIZE. Raw SQL must use the column names, while Java code uses
 * the fields. bindValues writes the fields in column order, readEntity reads them back from a
 * cursor at an offset, and after an insert the new row id goes back into the entity.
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
 * DAO for table "RECORD_RADIOSTATION_ITEM_DB".
*/
public class RecordRadiostationItemDBDao extends AbstractDao<RecordEntity, Long> {

    public static final String TABLENAME = "RECORD_RADIOSTATION_ITEM_DB";

    /**
     * Properties of entity RecordEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal sets both the statement parameter (ordinal + 1) and the cursor column
         * (offset + ordinal).
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StreamFileName = new Property(1, String.class, "streamFileName", false, "STATION_NAME");
        public final static Property HeaderFileName = new Property(2, String.class, "headerFileName", false, "FILE_NAME");
        public final static Property LogoFileName = new Property(3, String.class, "logoFileName", false, "FILE_PATH");
        public final static Property StartedAt = new Property(4, java.util.Date.class, "startedAt", false, "STARTED_AT");
        public final static Property EndedAt = new Property(5, java.util.Date.class, "endedAt", false, "ENDED_AT");
        /**
         * The third argument names the Java field and the last names the SQL column, so a
         * condition on ScheduledDuration filters the STATION_ID column.
         */
        public final static Property ScheduledDuration = new Property(6, Long.class, "scheduledDuration", false, "STATION_ID");
        public final static Property StorageFolder = new Property(7, String.class, "storageFolder", false, "TITLE");
        /**
         * boolean.class rather than Boolean.class, matching a NOT NULL column whose value is never
         * null.
         */
        public final static Property ExternalDir = new Property(8, boolean.class, "externalDir", false, "COMPLETED");
        public final static Property StationId = new Property(9, Long.class, "stationId", false, "FILE_SIZE");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * each record.
     */
    private DaoSession daoSession;

    public RecordRadiostationItemDBDao(DaoConfig config) {
        super(config);
    }
    
    public RecordRadiostationItemDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is and no error is raised.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD_RADIOSTATION_ITEM_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"STATION_NAME\" TEXT ," + // 1: streamFileName
                "\"FILE_NAME\" TEXT ," + // 2: headerFileName
                "\"FILE_PATH\" TEXT ," + // 3: logoFileName
                "\"STARTED_AT\" INTEGER ," + // 4: startedAt
                "\"ENDED_AT\" INTEGER ," + // 5: endedAt
                "\"STATION_ID\" INTEGER ," + // 6: scheduledDuration
                "\"TITLE\" TEXT ," + // 7: storageFolder
                "\"COMPLETED\" INTEGER NOT NULL ," + // 8: externalDir
                "\"FILE_SIZE\" INTEGER);"); // 9: stationId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD_RADIOSTATION_ITEM_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecordEntity entity) {
        // Clearing first makes every nullable field left unbound below NULL in the row.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String streamFileName = entity.getStreamFileName();
        if (streamFileName != null) {
            stmt.bindString(2, streamFileName);
        }
 
        String headerFileName = entity.getHeaderFileName();
        if (headerFileName != null) {
            stmt.bindString(3, headerFileName);
        }
 
        String logoFileName = entity.getLogoFileName();
        if (logoFileName != null) {
            stmt.bindString(4, logoFileName);
        }
 
        // Dates are written as epoch milliseconds and rebuilt with new Date on read.
        java.util.Date startedAt = entity.getStartedAt();
        if (startedAt != null) {
            stmt.bindLong(5, startedAt.getTime());
        }
 
        java.util.Date endedAt = entity.getEndedAt();
        if (endedAt != null) {
            stmt.bindLong(6, endedAt.getTime());
        }
 
        Long scheduledDuration = entity.getScheduledDuration();
        if (scheduledDuration != null) {
            stmt.bindLong(7, scheduledDuration);
        }
 
        String storageFolder = entity.getStorageFolder();
        if (storageFolder != null) {
            stmt.bindString(8, storageFolder);
        }
        // Always bound, since a primitive boolean cannot be null: true becomes 1 and false becomes
        // 0.
        stmt.bindLong(9, entity.isExternalDir() ? 1L: 0L);
 
        Long stationId = entity.getStationId();
        if (stationId != null) {
            stmt.bindLong(10, stationId);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecordEntity entity) {
        // Mirrors the DatabaseStatement overload for SQLiteStatement, and both must bind the same
        // index for each field.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String streamFileName = entity.getStreamFileName();
        if (streamFileName != null) {
            stmt.bindString(2, streamFileName);
        }
 
        String headerFileName = entity.getHeaderFileName();
        if (headerFileName != null) {
            stmt.bindString(3, headerFileName);
        }
 
        String logoFileName = entity.getLogoFileName();
        if (logoFileName != null) {
            stmt.bindString(4, logoFileName);
        }
 
        java.util.Date startedAt = entity.getStartedAt();
        if (startedAt != null) {
            stmt.bindLong(5, startedAt.getTime());
        }
 
        java.util.Date endedAt = entity.getEndedAt();
        if (endedAt != null) {
            stmt.bindLong(6, endedAt.getTime());
        }
 
        Long scheduledDuration = entity.getScheduledDuration();
        if (scheduledDuration != null) {
            stmt.bindLong(7, scheduledDuration);
        }
 
        String storageFolder = entity.getStorageFolder();
        if (storageFolder != null) {
            stmt.bindString(8, storageFolder);
        }
        stmt.bindLong(9, entity.isExternalDir() ? 1L: 0L);
 
        Long stationId = entity.getStationId();
        if (stationId != null) {
            stmt.bindLong(10, stationId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null when _id holds NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RecordEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor order. externalDir has no isNull check because its
        // column is NOT NULL, and any non-zero value reads back as true.
        RecordEntity entity = new RecordEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // streamFileName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // headerFileName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // logoFileName
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // startedAt
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // endedAt
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // scheduledDuration
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // storageFolder
            cursor.getShort(offset + 8) != 0, // externalDir
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // stationId
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RecordEntity entity, int offset) {
        // Refreshes an existing record in place, and a NULL column sets the matching field back to
        // null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStreamFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHeaderFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLogoFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStartedAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setEndedAt(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setScheduledDuration(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setStorageFolder(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setExternalDir(cursor.getShort(offset + 8) != 0);
        entity.setStationId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RecordEntity entity, long rowId) {
        // For example, if the insert gets row id 12, the record's id becomes 12 and 12 is returned
        // as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RecordEntity entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecordEntity entity) {
        // The record must not be null here, unlike in getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final void attachEntity(RecordEntity entity) {
        super.attachEntity(entity);
        // The record receives the session only after the superclass has registered it.
        entity.attach(daoSession);
    }

}
