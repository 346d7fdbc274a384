/*
 * Holds plain settings for laying out the editor body: image width limits as fractions of the
 * screen width or as pixel values, margins, padding, text size, alignment, default colors and font
 * families.
 */
package com.calmevel.zilihj.model.editor.params;

import java.util.ArrayList;
import java.util.List;

public class BodyParam {

    public static String doMain = "https://web.example/w";
    /**
     * img max width percent of phone screen width
     */
    public float maxWidthPercent;
    public float minWidthPercent;
    public int maxWidth;
    public int minWidth;
    public int margin;
    public int marginTop;
    public int marginBottom;
    public int marginLeft;
    public int marginRight;
    public int padding;
    public int paddingTop;
    public int paddingBottom;
    public int paddingLeft;
    public int paddingRight;
    /**
     * fontSize starts at 16, while every other number starts at 0 and every string at null.
     */
    public int fontSize = 16;
    public String textAlign;
    public String defaultBodyBgColor;
    public String defaultBodyTextColor;
    public List<String> fontFamily = new ArrayList<>(0);
}
