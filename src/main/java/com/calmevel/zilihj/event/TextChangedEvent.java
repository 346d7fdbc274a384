/*
 * Event carrying a list of HtmlNodeParam objects from the editor model after the text changes.
 */
package com.calmevel.zilihj.event;

import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;

import java.util.ArrayList;

public class TextChangedEvent {

    public ArrayList<HtmlNodeParam> params;

    public TextChangedEvent(ArrayList<HtmlNodeParam> params) {
        this.params = params;
    }
}
