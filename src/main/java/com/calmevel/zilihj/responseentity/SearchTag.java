/*
 * A Serializable tag made of four strings.
 */
package com.calmevel.zilihj.responseentity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchTag implements Serializable {
    /**
     * Gson maps the JSON key id onto categoryId, so the Java field can be renamed without breaking
     * parsing.
     */
    @SerializedName("id")
    public String categoryId;
    public String name;
    public String groups; //标签首字母
    public String desc;   //标签文案
}
