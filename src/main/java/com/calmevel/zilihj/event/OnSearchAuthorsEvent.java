/*
 * Event pairing a list of User search results with the search key they were returned for; both
 * fields are public.
 */
package com.calmevel.zilihj.event;

import com.calmevel.zilihj.database.User;

import java.util.ArrayList;

public class OnSearchAuthorsEvent {
    public ArrayList<User> list;
    public String searchKey;

    public OnSearchAuthorsEvent(ArrayList<User> list, String searchKey) {
        this.list = list;
        this.searchKey = searchKey;
    }
}
