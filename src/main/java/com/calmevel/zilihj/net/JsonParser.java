/*
 * Holds one Gson instance, shared for building request bodies and parsing responses.
 */
package com.calmevel.zilihj.net;

import com.google.gson.Gson;

/**
 * JSON解析工具
 */
public class JsonParser {
    public static final Gson GSON = new Gson();
}
