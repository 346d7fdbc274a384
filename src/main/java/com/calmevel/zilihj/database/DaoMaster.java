/*
 * Registers the four DAO classes so their configs are built once per database, creates their
 * tables, and hands out DaoSessions built from those configs. createAllTables runs each DAO's
 * CREATE TABLE; OpenHelper calls it on a new database, and the version passed to the base helper
 * decides when an upgrade runs.
 */
package com.calmevel.zilihj.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, as DBUpgradeHelper passes, tables already present are left alone
        // and only missing ones are made.
        ArticleDao.createTable(db, ifNotExists);
        DBCacheDao.createTable(db, ifNotExists);
        DynamicDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ArticleDao.class);
        registerDaoClass(DBCacheDao.class);
        registerDaoClass(DynamicDao.class);
        registerDaoClass(UserDao.class);
    }

    public DaoSession newSession() {
        // The Session scope keeps one object per key within the session, so loading the same row
        // twice yields the same instance.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}; upgrades are
     * left to the subclass.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }

}
