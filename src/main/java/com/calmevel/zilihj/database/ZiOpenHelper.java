/*
 * Opens the app database through greenDAO's OpenHelper and overrides onUpgrade. When the stored
 * schema version is older than the new one, it sets the new version on the raw SQLite database and
 * then runs DBUpgradeHelper.upgrade with both version numbers.
 */
package com.calmevel.zilihj.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.calmevel.zilihj.util.LogUtil;

import org.greenrobot.greendao.database.Database;

public class ZiOpenHelper extends DaoMaster.OpenHelper {
    public ZiOpenHelper(Context context, String name) {
        super(context, name);
    }

    public ZiOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        LogUtil.e("upgrade xxx");
        // An equal or lower old version only logs and changes nothing.
        if(oldVersion < newVersion) {
            ((SQLiteDatabase)db.getRawDatabase()).setVersion(newVersion);
            DBUpgradeHelper.upgrade(db,oldVersion,newVersion);
        }
    }

}
