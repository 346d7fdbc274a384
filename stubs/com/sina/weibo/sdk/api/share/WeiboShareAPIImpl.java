/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), which no registry serves. There is no
 * Weibo app here, so this client plays its part: every share is taken and succeeds, and the answer
 * goes back to the sharing activity when it is an IWeiboHandler.Response.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

class WeiboShareAPIImpl implements IWeiboShareAPI {
    /**
     * The API level of the Weibo app this client plays: one that takes multi-messages.
     */
    private static final int SUPPORT_API = 10351;

    @Override
    public boolean registerApp() {
        return true;
    }

    @Override
    public boolean isWeiboAppInstalled() {
        return true;
    }

    @Override
    public boolean isWeiboAppSupportAPI() {
        return true;
    }

    @Override
    public int getWeiboAppSupportAPI() {
        return SUPPORT_API;
    }

    @Override
    public boolean sendRequest(final Activity activity, BaseRequest request) {
        request.packageName = activity.getPackageName();
        if (activity instanceof IWeiboHandler.Response) {
            final BaseResponse response = new BaseResponse();
            // 0: shared.
            response.errCode = 0;
            response.transaction = request.transaction;
            response.reqPackageName = request.packageName;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((IWeiboHandler.Response) activity).onResponse(response);
                }
            });
        }
        return true;
    }
}
