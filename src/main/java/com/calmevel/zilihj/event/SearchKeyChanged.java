/*
 * Event carrying the new search key string after it changes.
 */
package com.calmevel.zilihj.event;

public class SearchKeyChanged {

   public String key;

    public SearchKeyChanged(String key) {
        this.key = key;
    }
}
