/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: the members the
 * app calls.
 */
package com.sina.weibo.sdk.api;

/**
 * A single-object message for Weibo clients that know no multi-message.
 */
public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
