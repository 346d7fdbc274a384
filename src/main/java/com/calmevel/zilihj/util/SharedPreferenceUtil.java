/*
 * Wraps one private preferences file named zi_config behind a lazily created, process-wide
 * instance. The instance holds a single Editor. Each put method writes one typed value and calls
 * apply, which updates the in-memory values at once and writes to disk in the background; putAll
 * batches many values into one apply. Getters read straight from the preferences with a
 * caller-supplied default. Two private helpers shift characters by position to build, and to
 * reverse, a simple transformation of a string.
 */
package com.calmevel.zilihj.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.calmevel.zilihj.base.BaseApplication;

import java.util.Map;
import java.util.Set;

public class SharedPreferenceUtil {
    private SharedPreferences preferences = null;
    /**
     * One Editor is reused for all writes; since every put ends with apply, no changes stay
     * pending between calls.
     */
    private SharedPreferences.Editor editor = null;
    private final static String PREF_NAME = "zi_config";

    private SharedPreferenceUtil() {
        // Reads the application from BaseApplication, so the first getInstance call must come
        // after the application exists.
        preferences = BaseApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    private static SharedPreferenceUtil utils;

    /**
     * Creates the instance once under the class lock; every later call returns the same object.
     */
    public static synchronized SharedPreferenceUtil getInstance() {
        if (utils == null)
            synchronized (SharedPreferenceUtil.class) {
                if (utils == null)
                    utils = new SharedPreferenceUtil();
            }
        return utils;
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Boxed parameters are unboxed when passed to the Editor, so a null value throws
     * NullPointerException; the boxed defaults of the get methods below are unboxed the same way.
     */
    public void putBoolean(String key, Boolean value) {
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putInt(String key, Integer value) {
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, Long value) {
        editor.putLong(key, value);
        editor.apply();
    }

    public void putFloat(String key, Float value) {
        editor.putFloat(key, value);
        editor.apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }


    private int getKey(int value) {
        // Operator precedence makes this (value ^ value) ^ (value % 3), and x ^ x is 0, so the
        // result is value % 3: the sequence 0, 1, 2, 0, 1 for indexes 0 to 4.
        return (value ^ value) ^ value % 3;
    }

    /**
     * Adds the position key to each char: "abc" becomes a+0, b+1, c+2, giving "ace".
     */
    private String sign(String str) {
        char[] chars = str.toCharArray();
        int len = chars.length;
        char[] toChars = new char[len];
        for (int i = 0; i < len; i++) {
            toChars[i] = (char) (chars[i] + getKey(i));
        }
        return new String(toChars);
    }

    /**
     * Inverse of sign: subtracting the same per-position key turns "ace" back into "abc".
     */
    private String unSign(String str) {
        char[] chars = str.toCharArray();
        int len = chars.length;
        char[] toChars = new char[len];
        for (int i = 0; i < len; i++) {
            toChars[i] = (char) (chars[i] - getKey(i));
        }
        return new String(toChars);
    }

    public boolean getBoolean(String key, Boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public Integer getInteger(String key, Integer defValue) {
        return preferences.getInt(key, defValue);
    }

    public Long getLong(String key, Long defValue) {
        return preferences.getLong(key, defValue);
    }

    public Float getFloat(String key, Float defValue) {
        return preferences.getFloat(key, defValue);
    }

    /**
     * Every key must be a String or the cast throws ClassCastException. Unrecognised value types
     * are stored as their toString form, and all entries are committed by the single apply at the
     * end.
     */
    public void putAll(Map result) {
        Set keys = result.keySet();
        for (Object k : keys
                ) {
            String key = (String) k;
            Object value = result.get(k);
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                editor.putString(key, value.toString());
            }
        }
        editor.apply();
    }
}
