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
public class RecordRadiostationItemDBDao extends AbstractDao<RecordRadiostationItem2, Long> {

    public static final String TABLENAME = "RECORD_RADIOSTATION_ITEM_DB";

    /**
     * Properties of entity RecordRadiostationItem2.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StationName = new Property(1, String.class, "stationName", false, "STATION_NAME");
        public final static Property FileName = new Property(2, String.class, "fileName", false, "FILE_NAME");
        public final static Property FilePath = new Property(3, String.class, "filePath", false, "FILE_PATH");
        public final static Property StartedAt = new Property(4, java.util.Date.class, "startedAt", false, "STARTED_AT");
        public final static Property EndedAt = new Property(5, java.util.Date.class, "endedAt", false, "ENDED_AT");
        public final static Property StationId = new Property(6, Long.class, "stationId", false, "STATION_ID");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Completed = new Property(8, boolean.class, "completed", false, "COMPLETED");
        public final static Property FileSize = new Property(9, Long.class, "fileSize", false, "FILE_SIZE");
    }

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
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD_RADIOSTATION_ITEM_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"STATION_NAME\" TEXT ," + // 1: stationName
                "\"FILE_NAME\" TEXT ," + // 2: fileName
                "\"FILE_PATH\" TEXT ," + // 3: filePath
                "\"STARTED_AT\" INTEGER ," + // 4: startedAt
                "\"ENDED_AT\" INTEGER ," + // 5: endedAt
                "\"STATION_ID\" INTEGER ," + // 6: stationId
                "\"TITLE\" TEXT ," + // 7: title
                "\"COMPLETED\" INTEGER NOT NULL ," + // 8: completed
                "\"FILE_SIZE\" INTEGER);"); // 9: fileSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD_RADIOSTATION_ITEM_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RecordRadiostationItem2 entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String stationName = entity.getStationName();
        if (stationName != null) {
            stmt.bindString(2, stationName);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(4, filePath);
        }
 
        java.util.Date startedAt = entity.getStartedAt();
        if (startedAt != null) {
            stmt.bindLong(5, startedAt.getTime());
        }
 
        java.util.Date endedAt = entity.getEndedAt();
        if (endedAt != null) {
            stmt.bindLong(6, endedAt.getTime());
        }
 
        Long stationId = entity.getStationId();
        if (stationId != null) {
            stmt.bindLong(7, stationId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
        stmt.bindLong(9, entity.isCompleted() ? 1L: 0L);
 
        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(10, fileSize);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RecordRadiostationItem2 entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String stationName = entity.getStationName();
        if (stationName != null) {
            stmt.bindString(2, stationName);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(3, fileName);
        }
 
        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(4, filePath);
        }
 
        java.util.Date startedAt = entity.getStartedAt();
        if (startedAt != null) {
            stmt.bindLong(5, startedAt.getTime());
        }
 
        java.util.Date endedAt = entity.getEndedAt();
        if (endedAt != null) {
            stmt.bindLong(6, endedAt.getTime());
        }
 
        Long stationId = entity.getStationId();
        if (stationId != null) {
            stmt.bindLong(7, stationId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
        stmt.bindLong(9, entity.isCompleted() ? 1L: 0L);
 
        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(10, fileSize);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RecordRadiostationItem2 readEntity(Cursor cursor, int offset) {
        RecordRadiostationItem2 entity = new RecordRadiostationItem2( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // stationName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fileName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // filePath
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // startedAt
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // endedAt
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // stationId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.getShort(offset + 8) != 0, // completed
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // fileSize
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RecordRadiostationItem2 entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStationName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFileName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFilePath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStartedAt(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setEndedAt(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setStationId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCompleted(cursor.getShort(offset + 8) != 0);
        entity.setFileSize(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RecordRadiostationItem2 entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RecordRadiostationItem2 entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecordRadiostationItem2 entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final void attachEntity(RecordRadiostationItem2 entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

}
