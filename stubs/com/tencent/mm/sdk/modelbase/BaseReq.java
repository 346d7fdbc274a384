/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the members the
 * app calls.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * A request sent to WeChat.
 */
public abstract class BaseReq {
    public String transaction;
}
