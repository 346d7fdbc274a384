/*
 * Payload-free event signalling that user info changed; no changed data is attached.
 */
package com.calmevel.zilihj.event;

public class UserInfoChangedEvent {
    public UserInfoChangedEvent(){

    }
}
