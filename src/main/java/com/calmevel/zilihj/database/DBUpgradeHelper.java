package com.calmevel.zilihj.database;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Brings an older database up to the current schema without losing its rows: a missing table is
 * created, and a column a DAO declares but its table lacks is added.
 */
public class DBUpgradeHelper {

    private static final List<Class<? extends AbstractDao<?, ?>>> DAO_CLASSES = Arrays.<Class<? extends AbstractDao<?, ?>>>asList(
            ArticleDao.class, DBCacheDao.class, DynamicDao.class, UserDao.class);

    public static void upgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
        for (Class<? extends AbstractDao<?, ?>> daoClass : DAO_CLASSES) {
            DaoConfig daoConfig = new DaoConfig(db, daoClass);
            List<String> columns = getColumns(db, daoConfig.tablename);
            for (Property property : daoConfig.properties) {
                if (!columns.contains(property.columnName)) {
                    db.execSQL("ALTER TABLE \"" + daoConfig.tablename + "\" ADD COLUMN \"" + property.columnName + "\" " + getColumnType(property));
                }
            }
        }
    }

    private static List<String> getColumns(Database db, String tableName) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(nameIndex));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    /**
     * The column type as the DAOs create it. A primitive field has a NOT NULL column, which needs a
     * default to be added to a table that already has rows.
     */
    private static String getColumnType(Property property) {
        if (property.type == String.class) {
            return "TEXT";
        }
        String type = property.type == float.class || property.type == double.class ? "REAL" : "INTEGER";
        return property.type.isPrimitive() ? type + " NOT NULL DEFAULT 0" : type;
    }
}
