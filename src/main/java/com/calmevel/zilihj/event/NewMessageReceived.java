/*
 * Payload-free event marking that a new message arrived; it holds no data.
 */
package com.calmevel.zilihj.event;

public class NewMessageReceived {

    public NewMessageReceived(){

    }
}
