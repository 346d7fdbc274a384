/*
 * Event pairing a list of Article search results with the search key they were returned for; both
 * are public fields.
 */
package com.calmevel.zilihj.event;

import com.calmevel.zilihj.database.Article;

import java.util.ArrayList;

public class OnSearchArticlesEvent {
    public ArrayList<Article> list;
    public String searchKey;

    public OnSearchArticlesEvent(ArrayList<Article> list, String searchKey) {
        this.list = list;
        this.searchKey = searchKey;
    }
}
