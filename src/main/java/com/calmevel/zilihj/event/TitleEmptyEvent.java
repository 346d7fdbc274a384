/*
 * Payload-free event raised for an empty title; it holds no data.
 */
package com.calmevel.zilihj.event;

public class TitleEmptyEvent {

    public TitleEmptyEvent() {

    }
}
