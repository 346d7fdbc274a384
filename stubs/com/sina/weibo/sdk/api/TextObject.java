/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: the members the
 * app calls.
 */
package com.sina.weibo.sdk.api;

/**
 * A text shared to Weibo.
 */
public class TextObject extends BaseMediaObject {
    public String text;
}
