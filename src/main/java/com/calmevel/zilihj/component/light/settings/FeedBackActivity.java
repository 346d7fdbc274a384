/*
 * Sends user feedback together with an email contact to the server. The complete button checks
 * that the trimmed email is non-empty and matches reg, shows a loading dialog, logs an analytics
 * event and posts FeedBackRequest. The request adds the customer id, app version, device brand, OS
 * release, a fixed platform and entrance, and the nickname when one is stored. Every response path
 * dismisses the dialog, and only success shows a thanks toast and closes the screen.
 */
package com.calmevel.zilihj.component.light.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.util.DialogUtil;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

public class FeedBackActivity extends LightBaseActivity implements View.OnClickListener {
    private Dialog loadingDialog;
    private EditText feedBack;
    private EditText email;
    String reg = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$";

    @Override
    protected void init() {
        loadingDialog = DialogUtil.getLoadingDialog(this);
        feedBack = findViewById(R.id.feedback);
        email = findViewById(R.id.email);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.complete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.complete:
                // The email is checked in two stages, so an empty field and a malformed address
                // get different toasts. The feedback text itself is not checked and may be empty.
                if (TextUtils.isEmpty(email.getText().toString().trim())) {
                    ToastUtils.showShort("请输入您的邮箱");
                    return;
                }
                if (!email.getText().toString().trim().matches(reg)) {
                    ToastUtils.showShort("请检查您输入的邮箱是否正确");
                    return;
                }
                // The dialog stays open until one of the request's three callbacks dismisses it.
                loadingDialog.show();
                GAUtils.onEvent("settings", "feedback", null, 0L, false);
                HttpUtils.getInstance().post(new FeedBackRequest(FeedBackActivity.this, feedBack.getText().toString(), email.getText().toString()));
                break;
        }
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, FeedBackActivity.class);
        GAUtils.onScreen("/settings/feedback");
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }


    @Override
    protected boolean hideTitle() {
        return true;
    }

    private static class FeedBackRequest extends BaseRequest<FeedBackActivity, BaseResponse> {

        public FeedBackRequest(FeedBackActivity activity, String message, String email) {
            super(activity);
            // An empty customer id is sent when none is stored.
            putParam("customerId", SharedPreferenceUtil.getInstance().getString("customerId", ""));
            putParam("appVersion", Utils.getAppVersion());
            putParam("content", message);
            String nickName = "";
            User user = DBUtils.getInstance().getUser();
            if (user != null)
                nickName = user.getNickname();
            // The nickname is sent only when a user record exists and its nickname is non-empty.
            if (!TextUtils.isEmpty(nickName))
                putParam("nickname", nickName);
            putParam("phoneModel", Build.BRAND);
            putParam("systemVersion", Build.VERSION.RELEASE);
            putParam("platform", "android");
            putParam("entrance", "explore");
            putParam("contact", email);
        }

        @Override
        protected void onSuccess(BaseResponse baseResponse) {
            getMainObject().loadingDialog.dismiss();
            ToastUtils.showShort("感谢您的反馈");
            // Only success closes the screen. After an error the dialog closes and the user's
            // input stays in place for another try.
            getMainObject().finish();
        }

        @Override
        protected void onError(String desc) {
            getMainObject().loadingDialog.dismiss();
        }

        @Override
        protected void onCodeError(BaseResponse baseResponse) {
            getMainObject().loadingDialog.dismiss();
        }

        @Override
        protected Class<BaseResponse> getClazz() {
            return BaseResponse.class;
        }

        @Override
        public String getUrl() {
            return "/zi/feedback";
        }
    }
}
