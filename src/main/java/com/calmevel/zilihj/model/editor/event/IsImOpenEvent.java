/*
 * Event carrying an open flag and a height, both set together in the constructor.
 */
package com.calmevel.zilihj.model.editor.event;

import com.calmevel.zilihj.util.eventbus.IEvent;

public class IsImOpenEvent implements IEvent {
    public boolean isOpen = false;
    public int height;

    public IsImOpenEvent(boolean isOpen, int height) {
        this.isOpen = isOpen;
        this.height = height;
    }
}
