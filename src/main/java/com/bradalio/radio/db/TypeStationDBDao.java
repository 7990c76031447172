/*
 * Maps TypeStation objects to the SQLite table TYPE_STATION_DB, which has the columns _id, NAME
 * and CODE. The same order is kept everywhere: Property ordinals 0 to 2, statement bind slots 1 to
 * 3 and cursor offsets offset+0 to offset+2. bindValues writes an entity into an insert or update
 * statement, the readEntity overloads build or refill an entity from a cursor row, and
 * updateKeyAfterInsert copies the new row id back. attachEntity hands the entity the session this
 * DAO was built with. A column added to createTable must be added at the same position in all of
 * these.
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
 * DAO for table "TYPE_STATION_DB".
*/
public class TypeStationDBDao extends AbstractDao<TypeStation, Long> {

    public static final String TABLENAME = "TYPE_STATION_DB";

    /**
     * Properties of entity TypeStation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, which readEntity uses as the cursor offset.
         * Only Id is flagged as the primary key, and it maps to SQLite's "_id" column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
    }

    private DaoSession daoSession;

    public TypeStationDBDao(DaoConfig config) {
        super(config);
    }
    
    public TypeStationDBDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement runs without error on a database that already has
        // the table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY makes _id SQLite's rowid, so an insert that leaves slot 1
        // unbound gets a fresh id.
        db.execSQL("CREATE TABLE " + constraint + "\"TYPE_STATION_DB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT ," + // 1: name
                "\"CODE\" TEXT);"); // 2: code
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TYPE_STATION_DB\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TypeStation entity) {
        // The statement is reused across entities. A null field leaves its slot unbound, and an
        // unbound slot is NULL only because of this clear; otherwise the previous entity's value
        // would be written.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind slots are one-based: slot = Property ordinal + 1.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TypeStation entity) {
        // Same binding as the DatabaseStatement overload above, for a platform SQLiteStatement.
        // The two must stay identical.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row, so a query that joins other
        // tables can read it from the middle of a wider row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TypeStation readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order: id, name, code. A NULL column becomes null
        // rather than 0 or "".
        TypeStation entity = new TypeStation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // code
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, TypeStation entity, int offset) {
        // Refills an existing instance in place instead of building a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(TypeStation entity, long rowId) {
        // The row id from the insert becomes the entity's id. Because _id is the rowid, the two
        // are the same value.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(TypeStation entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TypeStation entity) {
        // An entity with a null id counts as not yet stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Declares TypeStation mutable, which the setter-based readEntity and updateKeyAfterInsert
        // rely on.
        return true;
    }
    
    @Override
    protected final void attachEntity(TypeStation entity) {
        super.attachEntity(entity);
        // The entity gets the session after the base attach. With the one-argument constructor
        // daoSession is null, and so is the entity's session.
        entity.attach(daoSession);
    }

}
