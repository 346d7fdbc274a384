/*
 * Payload-free event about the title; it carries no fields at all.
 */
package com.calmevel.zilihj.event;

public class TitleEvent {

    public TitleEvent() {

    }
}
