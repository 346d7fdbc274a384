/*
 * Holds lists of HtmlNodeParam in a process-wide map keyed by string: one screen stores a list
 * with setParams and another reads it back with getParams, until clear empties the map.
 * getInstance creates the single instance lazily with double-checked locking on the class.
 */
package com.calmevel.zilihj.model;

import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;

import java.util.ArrayList;
import java.util.HashMap;

public class PreViewUtils {

    private static PreViewUtils utils;
    private HashMap<String, ArrayList<HtmlNodeParam>> hashMap = new HashMap<>();

    private PreViewUtils() {
    }

    public static PreViewUtils getInstance() {
        if (utils == null) {
            synchronized (PreViewUtils.class) {
                if (utils == null) {
                    utils = new PreViewUtils();
                }
            }
        }
        return utils;
    }

    public ArrayList<HtmlNodeParam> getParams(String key) {
        if (hashMap != null) {
            // Returns null for a key that was never set.
            return hashMap.get(key);
        }
        return null;
    }

    public void setParams(String key, ArrayList<HtmlNodeParam> params) {
        if (hashMap != null) {
            hashMap.put(key, params);
        }
    }

    public void clear() {
        hashMap.clear();
    }

}
