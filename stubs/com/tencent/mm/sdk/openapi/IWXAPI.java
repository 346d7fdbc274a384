/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: the members the
 * app calls, answered the way the WeChat app answers.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Client for one WeChat app id, made by {@link WXAPIFactory}.
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * Sends a request to WeChat. Its answer comes back to &lt;packageName&gt;.wxapi.WXEntryActivity.
     */
    boolean sendReq(BaseReq req);

    /**
     * Reads the answer WeChat put in the intent and hands it to the handler.
     *
     * @return false when the intent carries no WeChat answer
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
