/*
 * Receives the result that WeChat hands back after an authorization request and forwards its
 * one-time code to the server. onCreate and onNewIntent pass the incoming intent to the shared
 * WeChat API, which calls onResp here. onResp rejects failed results and any result whose state
 * does not match the value WeChatHelper stored in authState. sendToServer then picks one of three
 * requests by WeChatHelper.WX_TYPE: login, bind or withdrawal. Their callbacks cache user data,
 * post EventBus events or show toasts, and most paths finish this activity.
 */
package com.calmevel.zilihj.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.database.UserDao;
import com.calmevel.zilihj.database.request.ChangeDBUserRequest;
import com.calmevel.zilihj.event.OnSendWithDrawCodeToServerSuccessEvent;
import com.calmevel.zilihj.event.UserLoginSuccessEvent;
import com.calmevel.zilihj.event.WeChatToHomeEvent;
import com.calmevel.zilihj.event.WeChatToModifyNickNameEvent;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.GetWithDrawCodeResponse;
import com.calmevel.zilihj.responseentity.UserLoginResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent reads the WeChat result out of the intent and dispatches it to onReq or
        // onResp on this activity.
        BaseApplication.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        Bundle bundle = new Bundle();
        baseResp.toBundle(bundle);
        LogUtil.e(bundle.toString());
        // A cancelled, denied or otherwise failed result closes the screen without any server
        // call.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        // 微信登录
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            // The state is read and cleared together, so one request can be matched only once. A
            // second delivery of the same response finds null and is dropped.
            String expectedState = WeChatHelper.authState;
            WeChatHelper.authState = null;
            // A missing or different state means the response does not answer the request this app
            // last sent, so it is ignored.
            if (expectedState == null || !expectedState.equals(authResp.state)) {
                finish();
                return;
            }
            sendToServer(authResp.code);
        } else {
            // Any successful response that is not an auth result, such as a share result, only
            // closes the screen.
            finish();
            return;
        }
    }

    /**
     * 将微信授权数据发送到服务端
     *
     * @param code 微信授权码
     */
    private void sendToServer(String code) {
        // WX_TYPE: 2 绑定, 3 提现, 其余为登录
        switch (WeChatHelper.WX_TYPE) {
            // The default covers 1, which loginWithWeChat sets, and 0 if no entry point ever set
            // the field. Either value sends the login request.
            default:
                HttpUtils.getInstance().post(new SendCodeToServerRequest(this, code));
                break;
            case 3:
                HttpUtils.getInstance().post(new SendWithDrawWXCode(this, code));
                break;
            case 2:
                HttpUtils.getInstance().post(new BindCodeToServerRequest(this, code));
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the first launch intent, and
        // handleIntent would re-read the old result instead of the new one.
        setIntent(intent);
        BaseApplication.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    /**
     * Sends the code to the transfer endpoint and broadcasts the parsed response in an EventBus
     * event, so a listener elsewhere can act on it. Every callback here finishes the activity.
     */
    private static class SendWithDrawWXCode extends BaseRequest<WXEntryActivity, GetWithDrawCodeResponse> {
        public SendWithDrawWXCode(WXEntryActivity mainObject, String code) {
            super(mainObject);
            putParam("wxcode", code);
        }

        @Override
        protected void onSuccess(GetWithDrawCodeResponse response) {
            EventBus.getDefault().post(new OnSendWithDrawCodeToServerSuccessEvent(response));
            getMainObject().finish();
        }

        @Override
        protected void onError(String desc) {
            getMainObject().finish();
        }

        @Override
        protected void onCodeError(GetWithDrawCodeResponse response) {
            ToastUtils.showShort(response.desc);
            getMainObject().finish();
        }

        @Override
        protected void onEmptyResponse() {
            super.onEmptyResponse();
            getMainObject().finish();
        }

        @Override
        protected Class<GetWithDrawCodeResponse> getClazz() {
            return GetWithDrawCodeResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/user/transfer";
        }
    }

    /**
     * 向服务器发送请求绑定微信
     */
    private static class BindCodeToServerRequest extends BaseRequest<WXEntryActivity, UserLoginResponse> {
        public BindCodeToServerRequest(WXEntryActivity mainObject, String c) {
            super(mainObject);
            putParam("wxcode", c);
        }

        @Override
        protected void onSuccess(UserLoginResponse response) {
            // The user row is updated in the background through DBUtils, and the activity closes
            // without waiting. The bind success or failure toast comes from
            // UpdateBindInfoDBRequest.
            DBUtils.getInstance().post(new UpdateBindInfoDBRequest(response.data));
            getMainObject().finish();
        }

        @Override
        protected void onError(String desc) {
            ToastUtils.showError("绑定失败");
            getMainObject().finish();
        }

        @Override
        protected void onCodeError(UserLoginResponse response) {
            ToastUtils.showError(response.desc);
            getMainObject().finish();
        }

        @Override
        protected void onEmptyResponse() {
            super.onEmptyResponse();
            getMainObject().finish();
        }

        @Override
        protected Class<UserLoginResponse> getClazz() {
            return UserLoginResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/user/bind_wechat";
        }
    }

    /**
     * 向服务器发送请求登录
     */
    private static class SendCodeToServerRequest extends BaseRequest<WXEntryActivity, UserLoginResponse> {

        public SendCodeToServerRequest(WXEntryActivity mainObject, String c) {
            super(mainObject);
            putParam("wxcode", c);
        }

        @Override
        protected void onSuccess(UserLoginResponse response) {
            GAUtils.onEvent("account", "sso", null, 0L, true);
            GAUtils.onEvent("account", "signin", "success", 0L, false);
            User user = response.data;
            // With no user in the response, this returns early: nothing is cached, no event is
            // posted and the activity stays open.
            if (user == null) {
                return;
            }
            // 缓存token和userid
            Map<String, String> m = new HashMap<>();
            m.put("token", user.getToken());
            m.put("customerId", user.getCustomerId());
            // UpdateBindInfoDBRequest later reads the customerId stored here to find the local
            // user row.
            SharedPreferenceUtil.getInstance().putAll(m);

            // 缓存用户信息
            DBUtils.getInstance().post(new ChangeDBUserRequest(user) {
                @Override
                protected void onError(String desc) {

                }

                @Override
                protected void onSuccess(Boolean aBoolean) {

                }
            });

            SharedPreferenceUtil.getInstance().putInt("login_type", 1);
            EventBus.getDefault().post(new UserLoginSuccessEvent(user));
            // Goes to nickname editing only when the account is new and the nickname check does
            // not return 5. For example, isNew 1 with a check result of 5 goes to the home event
            // instead.
            if (1 == user.isNew && Utils.isNickNameVerified(user.getNickname()) != 5) {
                EventBus.getDefault().post(new WeChatToModifyNickNameEvent());
                if (getMainObject() != null) {
                    getMainObject().finish();
                }
            } else {
                EventBus.getDefault().post(new WeChatToHomeEvent());
                if (getMainObject() != null) {
                    getMainObject().finish();
                }
            }
        }

        @Override
        protected void onError(String desc) {
            GAUtils.onEvent("account", "signin", "fail", 0L, false);
            ToastUtils.showError("登录失败:" + desc);
            if (getMainObject() != null)
                getMainObject().finish();
        }

        @Override
        protected void onCodeError(UserLoginResponse response) {
            GAUtils.onEvent("account", "signin", "fail", 0L, false);
            ToastUtils.showShort(response.desc);
            if (getMainObject() != null)
                getMainObject().finish();
        }

        @Override
        protected void onEmptyResponse() {
            // Unlike the other two requests, this does not finish the activity after the base
            // handling.
            super.onEmptyResponse();
        }

        @Override
        protected Class<UserLoginResponse> getClazz() {
            return UserLoginResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/user/register_wechat_full";
        }
    }

    /**
     * Copies the profile fields returned by the bind call onto the user row already stored for the
     * cached customerId.
     */
    private static class UpdateBindInfoDBRequest extends BaseDBRequest<User> {

        private User user;

        public UpdateBindInfoDBRequest(User user) {
            this.user = user;
        }

        @Override
        protected User init() {
            UserDao dao = DBUtils.getInstance().getUserDao();
            // Clearing the session drops greenDAO's cached entities, so the query below reads the
            // row from the database and not from a stale in-memory copy.
            DBUtils.getInstance().getSession().clear();
            // If no customerId has been cached, the lookup uses "" as the key.
            List<User> list = dao.queryBuilder().where(UserDao.Properties.CustomerId.eq(
                    SharedPreferenceUtil.getInstance().getString("customerId", ""))).build()
                    .list();
            User load = null;
            // Only the first match is updated. The token is not among the copied fields, so the
            // stored token stays as it was.
            if (list != null && list.size() > 0) {
                load = list.get(0);
                load.setCustomerId(user.getCustomerId());
                load.setNickname(user.getNickname());
                load.setHeadImgUrl(user.getHeadImgUrl());
                load.setSex(user.getSex());
                load.setWeChat(user.getWeChat());
                load.setWeibo(user.getWeibo());
                load.isNew = user.isNew;
            }
            // When no row matched, nothing is written and null is returned.
            if (load != null) {
                dao.insertOrReplace(load);
                DBUtils.getInstance().initUserInfo();
            }
            return load;
        }

        @Override
        protected void onSuccess(User user) {
            ToastUtils.showSuccess("绑定成功");
        }

        @Override
        protected void onError(String desc) {
            ToastUtils.showShort("绑定失敗");
        }
    }
}
