/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: the members the
 * app calls.
 */
package com.sina.weibo.sdk.api.share;

/**
 * A request sent to the Weibo app.
 */
public abstract class BaseRequest {
    public String transaction;
    public String packageName;
}
