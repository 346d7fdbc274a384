package com.calmevel.zilihj.component.light.messagepage;

import com.calmevel.zilihj.database.Dynamic;

import java.util.ArrayList;

/**
 * A group of notices of one type. type is the notice type string (see DynamicType) or a local
 * placeholder type; data holds the grouped notices, newest first.
 */
public class DynamicEntity {
    public String type;
    public ArrayList<Dynamic> data;
}
