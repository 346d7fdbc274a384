/*
 * Seven lowercase names for areas of the app, shared as interface string constants.
 */
package com.calmevel.zilihj.util;

public interface GAParams {
    String SETTINGS = "settings";
    String FEED = "feed";
    String ACTIVITY = "activity";
    String ACCOUNT = "account";
    String SEARCH = "search";
    String NOTIFICATION = "notification";
    String FEEDBACK = "feedback";
}
