/*
 * Event holding an ImageBean in a public field, assigned after creation.
 */
package com.calmevel.zilihj.model.editor.event;

import com.calmevel.zilihj.img.ImageBean;
import com.calmevel.zilihj.util.eventbus.IEvent;

public class OnImageEdited implements IEvent {
    public ImageBean bean;
}
