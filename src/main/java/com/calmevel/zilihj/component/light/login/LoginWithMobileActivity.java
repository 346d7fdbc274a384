/*
 * Logs a user in with a phone number and the code the server sends to it. onClick checks that the
 * fields are not empty and then posts SendCodeRequest or LoginRequest through HttpUtils, with this
 * activity as each request's main object. A successful login stores the token and customer id in
 * SharedPreferences, saves the user through DBUtils, records login type 2 and posts
 * UserLoginSuccessEvent. It then opens either the head image screen or the home screen and
 * finishes this one.
 */
package com.calmevel.zilihj.component.light.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.database.request.ChangeDBUserRequest;
import com.calmevel.zilihj.event.UserLoginSuccessEvent;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.UserLoginResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Logs in with a phone number and the verification code sent to it.
 */
public class LoginWithMobileActivity extends LightBaseActivity implements View.OnClickListener {
    private EditText mobile;
    private EditText code;

    @Override
    protected void init() {
        mobile = findViewById(R.id.mobile);
        code = findViewById(R.id.code);
        findViewById(R.id.send_code).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_with_mobile;
    }

    @Override
    protected String getTitleString() {
        return "手机号登录";
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Read once for both buttons; it is trimmed, so a number made only of spaces counts as
        // empty.
        String m = mobile.getText().toString().trim();
        switch (v.getId()) {
            case R.id.send_code:
                // Only emptiness is checked here; the number's format is left to the server.
                if (m.isEmpty()) {
                    ToastUtils.showShort("请输入手机号");
                    return;
                }
                HttpUtils.getInstance().post(new SendCodeRequest(this, m));
                break;
            case R.id.login:
                // The code is read only for login, and the phone number is checked before the
                // code.
                String c = code.getText().toString().trim();
                if (m.isEmpty()) {
                    ToastUtils.showShort("请输入手机号");
                    return;
                }
                if (c.isEmpty()) {
                    ToastUtils.showShort("请输入验证码");
                    return;
                }
                HttpUtils.getInstance().post(new LoginRequest(this, m, c));
                break;
        }
    }

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, LoginWithMobileActivity.class));
    }

    /**
     * 向服务器请求发送验证码
     */
    private static class SendCodeRequest extends BaseRequest<LoginWithMobileActivity, BaseResponse> {

        public SendCodeRequest(LoginWithMobileActivity activity, String mobile) {
            super(activity);
            putParam("mobile", mobile);
        }

        @Override
        protected void onSuccess(BaseResponse response) {
            ToastUtils.showSuccess("验证码已发送");
        }

        @Override
        protected void onError(String desc) {
            ToastUtils.showError("发送失败:" + desc);
        }

        @Override
        protected void onCodeError(BaseResponse response) {
            ToastUtils.showError(response.desc);
        }

        @Override
        protected Class<BaseResponse> getClazz() {
            return BaseResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/user/send_code";
        }
    }

    /**
     * 向服务器发送请求登录
     */
    private static class LoginRequest extends BaseRequest<LoginWithMobileActivity, UserLoginResponse> {

        public LoginRequest(LoginWithMobileActivity activity, String mobile, String code) {
            super(activity);
            putParam("mobile", mobile);
            putParam("code", code);
        }

        @Override
        protected void onSuccess(UserLoginResponse response) {
            // The success event is logged before data is checked, so a response with no user still
            // counts as a success, but the screen then stays open with nothing stored.
            GAUtils.onEvent("account", "signin", "success", 0L, false);
            User user = response.data;
            if (user == null) {
                return;
            }
            // 缓存token和userid
            Map<String, String> m = new HashMap<>();
            m.put("token", user.getToken());
            m.put("customerId", user.getCustomerId());
            // Both keys are written in one call.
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

            // 2 marks this as a mobile login.
            SharedPreferenceUtil.getInstance().putInt("login_type", 2);
            // Posted before navigating; LogInActivity finishes itself when it receives this event.
            EventBus.getDefault().post(new UserLoginSuccessEvent(user));
            // As for WeChat and Weibo, a new user whose nickname check is not 5 goes on to the
            // head image and nickname screen, everyone else goes home.
            if (1 == user.isNew && Utils.isNickNameVerified(user.getNickname()) != 5) {
                AddHeadImgActivity.startActivity(getMainObject());
            } else {
                LightHomeActivity.startActivity(getMainObject());
            }
            // Finished in both branches, so going back does not return to the mobile login form.
            getMainObject().finish();
        }

        @Override
        protected void onError(String desc) {
            // A network or transport failure; desc comes from the request layer.
            GAUtils.onEvent("account", "signin", "fail", 0L, false);
            ToastUtils.showError("登录失败:" + desc);
        }

        @Override
        protected void onCodeError(UserLoginResponse response) {
            // The server answered with an error code, and its desc is shown as is; the same
            // failure event is logged as in onError.
            GAUtils.onEvent("account", "signin", "fail", 0L, false);
            ToastUtils.showError(response.desc);
        }

        @Override
        protected Class<UserLoginResponse> getClazz() {
            return UserLoginResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/user/login_mobile";
        }
    }
}
