/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves. There is no
 * Weibo app here, so this handler plays its part: sign-in is agreed to at once for the one Weibo
 * account of this stand-in, and the listener gets the token bundle as from the Weibo app.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {
    /**
     * The Weibo user signed in to the Weibo app this handler plays.
     */
    private static final String UID = "5000000001";
    /**
     * Lifetime of a token in seconds (30 days).
     */
    private static final String EXPIRES_IN = "2592000";

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /**
     * Signs in. The answer comes later on the main thread, as it would from the Weibo app.
     */
    public void authorize(final WeiboAuthListener listener) {
        final Bundle values = new Bundle();
        values.putString(Oauth2AccessToken.KEY_UID, UID);
        values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        values.putString(Oauth2AccessToken.KEY_REFRESH_TOKEN, UUID.randomUUID().toString().replace("-", ""));
        values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, EXPIRES_IN);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /**
     * Takes the Weibo app's sign-in activity result. This stand-in answers in authorize and starts
     * no activity, so no result of its own ever comes back here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
