/*
 * Payload-free event; an instance is the whole signal, with no data attached.
 */
package com.calmevel.zilihj.event;

public class MessageBeSeen {

    public MessageBeSeen(){

    }
}
