/*
 * Payload-free event; its type alone signals the change, and no fields are carried.
 */
package com.calmevel.zilihj.event;

public class ShowUpdateChangedEvent {

    public ShowUpdateChangedEvent(){

    }
}
