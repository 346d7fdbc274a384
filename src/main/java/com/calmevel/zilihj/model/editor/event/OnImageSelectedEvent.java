/*
 * Event whose public ImageBean field is filled in after it is created.
 */
package com.calmevel.zilihj.model.editor.event;

import com.calmevel.zilihj.img.ImageBean;
import com.calmevel.zilihj.util.eventbus.IEvent;

public class OnImageSelectedEvent implements IEvent {
    public ImageBean imageBean;
}
