/*
 * Row holder for the DBCACHE table; DBCacheDao fills it from a cursor and binds its fields to the
 * columns in the same order.
 */
package com.calmevel.zilihj.database;

/**
 * One cached answer: the JSON content kept under the api path it came from.
 */
public class DBCache {

    public Long id;
    public String api;
    public String content;

    public DBCache() {
    }

    /**
     * Leaves id null so that an insert lets the database pick the key, which DBCacheDao then
     * writes back into id.
     */
    public DBCache(String api, String content) {
        this.api = api;
        this.content = content;
    }

    public DBCache(Long id, String api, String content) {
        this.id = id;
        this.api = api;
        this.content = content;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getApi() {
        return this.api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
