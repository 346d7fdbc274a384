/*
 * String tokens for building and reading CSS and HTML: tag names, CSS punctuation, compound
 * selectors, at-rule keywords and three style type codes.
 */
package com.calmevel.zilihj.model.editor.util;

public interface CSSTAG {
    
    String BODY = "body";
    
    String HEADER = "header";
    String ADDRESS = "address";
    String H1 = "h1";
    String H2 = "h2";
    String H3 = "h3";
    String H4 = "h4";
    String H5 = "h5";
    String H6 = "h6";
    String TIME = "time";
    String P = "p";
    String FIGURE = "figure";
    String SPAN = "span";
    String IMG = "img";
    String IFRAME = "iframe";
    String FIGCAPTION = "figcaption";
    String BLOCKQUOTE = "blockquote";
    /**
     * Unlike the other tag constants, A carries the href attribute prefix, so it matches an
     * opening anchor's text and not a bare tag name.
     */
    String A = "a href=";
    String EMBED = "embed";
    String DIVIDER = "/";
    String HR = "hr";
    String BR = "br";
    String LINE = "line";
    String UL = "ul";
    String OL = "ol";
    String LI = "li";
    String B = "b";
    String I = "i";
    String BI = "bi";
    String DEL = "del";
    String STRIKE = "strike";
    String INS = "ins";
    String U = "u";
    String PRE = "pre";
    String CODE = "code";
    String S = "s";
    
    //CSS
    String TAG_BEGIN = "{";
    String TAG_END = "}";
    String TAG_SEPATATE = ";";
    String TAG_DIVIDER = ":";
    String TAG_COMMA = ",";
    String TAG_SPACE = " ";
    /**
     * A space between two tags forms a descendant selector, so UL_LI is "ul li" and OL_LI is "ol
     * li".
     */
    String UL_LI = UL + TAG_SPACE + LI;
    String OL_LI = OL + TAG_SPACE + LI;
    String CHARSET = "@charset";
    String MEDIA = "@media";
    String FONT_FACE = "@font-face";
    
    int TYPE_I = 0;
    int TYPE_B = 1;
    int TYPE_I_B = 2;
}
