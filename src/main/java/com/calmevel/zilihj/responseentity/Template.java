/*
 * Describes one template record: its markup, stylesheet, designer, font list and download details.
 * It implements Serializable, so serializing an instance with fonts set also requires FontStyle to
 * be serializable.
 */
package com.calmevel.zilihj.responseentity;

import java.io.Serializable;
import java.util.ArrayList;

public class Template implements Serializable {

    /**
     * templateId : 1
     * content : <section id="article-template"></section>
     * version : 1
     * thumbnail :
     * isPrivate : 0
     * name : 极简
     * css : .article-headtitle {font-size:30px;}
     * designer :
     * fonts : [{"url":"","type":"bodyfont"},{"url":"","type":"labelfont"},{"url":"","type":"labelfont2"},{"url":"","type":"headerfont"}]
     * url :
     */

    public String templateId;
    public String content;
    public String css;
    public int version;
    public String thumbnail;
    public int isPrivate;
    public String name;
    public String designer;
    public String url;
    public String staticDomain;
    /**
     * In the sample, each font entry pairs a url with a type, and four types are listed.
     */
    public ArrayList<FontStyle> fonts;
    public long size;
    public String templateZip;
}
