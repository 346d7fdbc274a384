/*
 * Event pairing a list of SearchTag search results with the search key they were returned for;
 * both fields are public and assignable.
 */
package com.calmevel.zilihj.event;

import com.calmevel.zilihj.responseentity.SearchTag;

import java.util.ArrayList;

public class OnSearchTagsEvent {
    public ArrayList<SearchTag> list;
    public String searchKey;

    public OnSearchTagsEvent(ArrayList<SearchTag> list, String searchKey) {
        this.list = list;
        this.searchKey = searchKey;
    }
}
