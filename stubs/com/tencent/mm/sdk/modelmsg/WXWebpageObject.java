/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the members the
 * app calls.
 */
package com.tencent.mm.sdk.modelmsg;

/**
 * A web page shared to WeChat.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
