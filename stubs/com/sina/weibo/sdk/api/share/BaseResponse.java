/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: the members the
 * app calls.
 */
package com.sina.weibo.sdk.api.share;

/**
 * The Weibo app's answer to a request. errCode 0 means done.
 */
public class BaseResponse {
    public int errCode;
    public String errMsg;
    public String transaction;
    public String reqPackageName;
}
