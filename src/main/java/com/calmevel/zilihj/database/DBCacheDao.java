/*
 * Maps DBCache objects to the DBCACHE table for greenDAO. The three Properties fix the order used
 * everywhere: ordinals 0, 1 and 2 are the cursor offsets read by readEntity, and each ordinal plus
 * one is the statement index used by bindValues. A row gets its key from SQLite on insert, and
 * updateKeyAfterInsert writes it back so the same object can later be updated or deleted.
 */
package com.calmevel.zilihj.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "DBCACHE".
*/
public class DBCacheDao extends AbstractDao<DBCache, Long> {

    public static final String TABLENAME = "DBCACHE";

    /**
     * Properties of entity DBCache.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag make this the _id column; its Long type lets a new
         * entity carry null until it is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Api = new Property(1, String.class, "api", false, "API");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
    }


    public DBCacheDao(DaoConfig config) {
        super(config);
    }
    
    public DBCacheDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are
        // deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"DBCACHE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"API\" TEXT," + // 1: api
                "\"CONTENT\" TEXT);"); // 2: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DBCACHE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, DBCache entity) {
        // Clearing first matters because the statement is reused: a field that is null here is
        // skipped below and must bind as NULL, not as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based: id goes to 1, api to 2 and content to 3, matching the
            // column order of createTable.
            stmt.bindLong(1, id);
        }
 
        String api = entity.getApi();
        if (api != null) {
            stmt.bindString(2, api);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    /**
     * Same binding as above for Android's own statement type; both overloads must change together
     * if a column is added.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DBCache entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String api = entity.getApi();
        if (api != null) {
            stmt.bindString(2, api);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, and _id is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DBCache readEntity(Cursor cursor, int offset) {
        DBCache entity = new DBCache( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // api
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // content
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, DBCache entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setApi(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(DBCache entity, long rowId) {
        // rowId is SQLite's id of the new row, which for an INTEGER PRIMARY KEY column is the _id
        // value itself.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DBCache entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(DBCache entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements for DBCache rows by their key.
        return true;
    }
    
}
