/*
 * Event carrying the string id of a deleted publication.
 */
package com.calmevel.zilihj.event;

public class PublicationDeletedEvent {

    public String id;

    public PublicationDeletedEvent(String id) {
        this.id = id;
    }
}
