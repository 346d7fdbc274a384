/*
 * Event pairing a list of PublicationEntity search results with the search key they were returned
 * for; both fields are public and can be reassigned.
 */
package com.calmevel.zilihj.event;

import com.calmevel.zilihj.responseentity.PublicationEntity;

import java.util.ArrayList;

public class OnSearchPublicationsEvent {
    public ArrayList<PublicationEntity> list;
    public String searchKey;

    public OnSearchPublicationsEvent(ArrayList<PublicationEntity> list, String searchKey) {
        this.list = list;
        this.searchKey = searchKey;
    }
}
