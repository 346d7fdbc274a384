/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves: the members the
 * app calls.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

/**
 * Share client for one app key, made by {@link WeiboShareSDK}.
 */
public interface IWeiboShareAPI {

    boolean registerApp();

    boolean isWeiboAppInstalled();

    boolean isWeiboAppSupportAPI();

    int getWeiboAppSupportAPI();

    /**
     * Hands the share to the Weibo app.
     *
     * @return true when it was handed over
     */
    boolean sendRequest(Activity activity, BaseRequest request);
}
