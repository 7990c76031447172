/*
 * greenDAO data access object that stores RadioStation entities in GENRE_RADIO_DB, with columns
 * id, name, URL and favorite. The Properties ordinals, CREATE TABLE column order, 1-based bind
 * indexes and cursor offsets stay aligned: column n is Property n, bind index n+1 and cursor
 * offset+n. AbstractDao drives it through bindValues for writes, through readKey and the
 * readEntity methods for reads, and through attachEntity to hand each loaded entity the session.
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
 * DAO for table "GENRE_RADIO_DB".
*/
public class GenreRadioDBDao extends AbstractDao<RadioStation, Long> {

    public static final String TABLENAME = "GENRE_RADIO_DB";

    /**
     * Properties of entity RadioStation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property Favorite = new Property(3, Boolean.class, "favorite", false, "FAVORITE");
    }

    private DaoSession daoSession;

    public GenreRadioDBDao(DaoConfig config) {
        super(config);
    }
    
    public GenreRadioDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // FAVORITE is an INTEGER because SQLite has no boolean type. _id, as INTEGER PRIMARY KEY,
        // is the rowid alias, so an insert without an id gets one assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"GENRE_RADIO_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"URL\" TEXT ," + // 2: url
                "\"FAVORITE\" INTEGER);"); // 3: favorite
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GENRE_RADIO_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, RadioStation entity) {
        // The statement is reused, so earlier bindings are cleared first. A null field then stays
        // unbound and is written as SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Boolean favorite = entity.getFavorite();
        if (favorite != null) {
            // true is stored as 1 and false as 0. A null favorite is not bound and stays NULL, so
            // all three states survive a round trip.
            stmt.bindLong(4, favorite ? 1L: 0L);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, RadioStation entity) {
        // Same bindings for the platform SQLiteStatement; both versions must be kept identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        Boolean favorite = entity.getFavorite();
        if (favorite != null) {
            stmt.bindLong(4, favorite ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor, which is 0 unless the query
        // joins other tables.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public RadioStation readEntity(Cursor cursor, int offset) {
        // favorite is read back as getShort != 0, so a stored 1 gives true, 0 gives false and NULL
        // gives null. The constructor takes the fields in column order.
        RadioStation entity = new RadioStation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // favorite
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, RadioStation entity, int offset) {
        // Refills an existing entity in place with the same conversions, overwriting every field,
        // nulls included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFavorite(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
     }
    
    @Override
    protected final Long updateKeyAfterInsert(RadioStation entity, long rowId) {
        // Stores the rowid SQLite assigned, so the entity knows its key after an insert made
        // without one.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(RadioStation entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RadioStation entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    protected final void attachEntity(RadioStation entity) {
        super.attachEntity(entity);
        entity.attach(daoSession);
    }

}
