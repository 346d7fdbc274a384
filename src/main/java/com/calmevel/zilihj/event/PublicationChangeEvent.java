/*
 * Event carrying a PublicationEntity and an int type code; note that the constructor takes the
 * publication first, then the type.
 */
package com.calmevel.zilihj.event;

import com.calmevel.zilihj.responseentity.PublicationEntity;

public class PublicationChangeEvent {
    public int type;
    public PublicationEntity publication;

    public PublicationChangeEvent(PublicationEntity publication,int type) {
        this.type = type;
        this.publication = publication;
    }
}
