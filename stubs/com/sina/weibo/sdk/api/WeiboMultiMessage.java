/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: the members the
 * app calls.
 */
package com.sina.weibo.sdk.api;

/**
 * A message with a text and a media object.
 */
public class WeiboMultiMessage {
    public TextObject textObject;
    public BaseMediaObject mediaObject;
}
