/*
 * Payload-free event; its type alone is the signal, and it has no fields.
 */
package com.calmevel.zilihj.event;

public class DynamicEvent {

    public DynamicEvent() {

    }
}
