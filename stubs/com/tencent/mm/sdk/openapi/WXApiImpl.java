/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves. There is no
 * WeChat app here, so this client plays its part: it answers each request at once, as WeChat does
 * when the user agrees, by starting the app's own wxapi.WXEntryActivity with the answer in the
 * intent extras. Like a WeChat app, it signs in one WeChat account, the same each time: each
 * sign-in gets a fresh one-time code that names that account, and the backend replacement answers
 * it with the account's openid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

class WXApiImpl implements IWXAPI {
    /**
     * The WeChat account signed in to the WeChat app this client plays.
     */
    private static final String ACCOUNT = "wx0000000001";

    private final Context context;

    WXApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        BaseResp resp;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            // A new one-time code for each sign-in, the account before its '.', sent back with the
            // request's own state.
            authResp.code = ACCOUNT + "." + UUID.randomUUID().toString().replace("-", "");
            authResp.state = ((SendAuth.Req) req).state;
            resp = authResp;
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
        } else {
            return false;
        }
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.transaction = req.transaction;

        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXEntryActivity"));
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (bundle == null || !bundle.containsKey(BaseResp.KEY_TYPE)) {
            return false;
        }
        BaseResp resp;
        switch (bundle.getInt(BaseResp.KEY_TYPE)) {
            case SendAuth.Resp.TYPE:
                resp = new SendAuth.Resp();
                break;
            case SendMessageToWX.Resp.TYPE:
                resp = new SendMessageToWX.Resp();
                break;
            default:
                return false;
        }
        resp.fromBundle(bundle);
        handler.onResp(resp);
        return true;
    }
}
