/*
 * Thin wrapper over android.util.Log whose every method prints only while Config.LOG_DEBUG is
 * true. The one-argument forms use TAG, refreshed from the app name string before each call; the
 * two-argument forms use the caller's tag.
 */
package com.calmevel.zilihj.util;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseApplication;

public class LogUtil {

    public static void v(String msg) {
        if (Config.LOG_DEBUG) {
            initTag();
            android.util.Log.v(TAG, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (Config.LOG_DEBUG)
            android.util.Log.v(tag, msg);

    }

    /**
     * Set when the class loads, so BaseApplication.getInstance() must already return the
     * application at that point. initTag later overwrites any value a caller assigns.
     */
    public static String TAG = BaseApplication.getInstance().getString(R.string.app_name);

    private static void initTag(){
        TAG = BaseApplication.getInstance().getString(R.string.app_name);
    }

    public static void d(String msg) {
        if (Config.LOG_DEBUG) {
            initTag();
            android.util.Log.d(TAG, msg);
        }

    }

    public static void d(String tag, String msg) {
        if (Config.LOG_DEBUG)
            android.util.Log.d(tag, msg);
    }

    public static void e(String msg) {
        if (Config.LOG_DEBUG) {
            initTag();
            android.util.Log.e(TAG, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Config.LOG_DEBUG)
            android.util.Log.e(tag, msg);
    }

}
