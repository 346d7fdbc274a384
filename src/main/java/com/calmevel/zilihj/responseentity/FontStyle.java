/*
 * Serializable font descriptor: an id, an int version, a name and two URL strings.
 */
package com.calmevel.zilihj.responseentity;

import java.io.Serializable;

public class FontStyle implements Serializable {
    public String fontId;
    public int fontVersion;
    public String name;
    public String url;
    public String compressorUrl;

}
