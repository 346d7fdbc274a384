/*
 * Payload-free event marking successful real-name verification; it has no fields.
 */
package com.calmevel.zilihj.event;

public class RealNameSuccessEvent {
    public RealNameSuccessEvent(){

    }
}
