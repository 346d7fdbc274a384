/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves. The Weibo open
 * API cannot be reached here, so this runner answers the users/show request itself, with the user
 * of the uid it is asked for; the answer comes on the main thread, as from the real runner.
 */
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {
    private static final String USERS_SHOW = "users/show.json";

    private final Context context;

    public AsyncWeiboRunner(Context context) {
        this.context = context;
    }

    public void requestAsync(final String url, final WeiboParameters params, final String httpMethod, final RequestListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!url.endsWith(USERS_SHOW)) {
                    listener.onWeiboException(new WeiboException("not supported: " + url));
                    return;
                }
                String uid = params.get("uid");
                try {
                    JSONObject user = new JSONObject();
                    user.put("id", uid);
                    user.put("idstr", uid);
                    user.put("name", "weibo_" + uid);
                    user.put("gender", "m");
                    user.put("location", "");
                    user.put("statuses_count", 0);
                    user.put("favourites_count", 0);
                    user.put("followers_count", 0);
                    user.put("friends_count", 0);
                    listener.onComplete(user.toString());
                } catch (JSONException e) {
                    listener.onWeiboException(new WeiboException(e.getMessage()));
                }
            }
        });
    }
}
