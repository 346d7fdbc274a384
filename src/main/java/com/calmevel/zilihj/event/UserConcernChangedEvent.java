/*
 * Event carrying a user id and an int isFavorite value for a change in follow state.
 */
package com.calmevel.zilihj.event;

public class UserConcernChangedEvent {

    public String userId;
    public int isFavorite;

    public UserConcernChangedEvent(String userId, int isFavorite){
        this.userId = userId;
        this.isFavorite = isFavorite;
    }
}
