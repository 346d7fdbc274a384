/*
 * Lets the user edit their signature. init fills an EditText from the locally stored User, and a
 * text watcher keeps the completion button and a character counter in step with the text. Tapping
 * completion posts the trimmed signature only when it differs from the one loaded. On server
 * success the nested request writes the signature into the local User, updates the baseline and
 * closes the screen; on any failure it only shows a toast and the screen stays open.
 */
package com.calmevel.zilihj.component.light.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.UserLoginResponse;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

public class ModifySignActivity extends LightBaseActivity implements View.OnClickListener {
    private EditText editText;
    private TextView complete;
    private TextView tips;
    /**
     * Signature as loaded at start, which onClick compares against; it stays null when no
     * signature is stored and is replaced after a successful save.
     */
    private String originalSign;

    @Override
    protected void init() {
        editText = findViewById(R.id.edit_text);
        complete = findViewById(R.id.complete);
        User user = DBUtils.getInstance().getUser();
        if (user != null && !TextUtils.isEmpty(user.getSign())) {
            editText.setText(user.getSign());
            originalSign = user.getSign();
        }

        tips = findViewById(R.id.tips);
        // The watcher is added after the first setText, so that call does not run it; the second
        // setText below does.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables completion; any non-empty text, even only spaces,
                // enables it.
                if (s.length() == 0) {
                    complete.setEnabled(false);
                } else {
                    complete.setEnabled(true);
                }
                // The counter reads length over 30, for example 12/30 for twelve characters, and
                // it is not updated while the text is longer than 30.
                if (s.length() > 30) {
                    s.subSequence(0, 30);
                } else {
                    tips.setText(s.length() + "/30");
                }
            }
        });


        // Setting the text again now that the watcher is attached runs afterTextChanged for a
        // stored signature, which enables completion and shows its count; the cursor is then put
        // at the end.
        editText.setText(user == null || TextUtils.isEmpty(user.getSign()) ? "" : user.getSign());
        editText.setSelection(editText.length());

        complete.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_modify_sign;
    }

    @Override
    protected boolean hideTitle() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.complete:
                // The trimmed text is compared with the loaded signature; when Utils.isEqual
                // reports them equal the screen closes without a request.
                String s = editText.getText().toString().trim();
                if (!Utils.isEqual(originalSign, s)) {
                    HttpUtils.getInstance().post(new ModifySignRequest(this, s));
                } else {
                    finish();
                }
                break;
            case R.id.back:
                finish();
                break;
            default:
        }
    }

    private static class ModifySignRequest extends BaseRequest<ModifySignActivity, UserLoginResponse> {

        /**
         * Kept so onSuccess can write into the local User the same value that was sent as the sign
         * parameter.
         */
        private String sign;

        public ModifySignRequest(ModifySignActivity modifySignActivity, String s) {
            super(modifySignActivity);
            sign = s;
            putParam("sign", s);
        }

        @Override
        protected void onSuccess(UserLoginResponse response) {
            // The local record and the baseline are only touched when a User is stored, but the
            // toast and finish happen either way.
            User user = DBUtils.getInstance().getUser();
            if (user != null) {
                user.setSign(sign);
                DBUtils.getInstance().getUserDao().insertOrReplace(user);
                getMainObject().originalSign = sign;
            }
            ToastUtils.showSuccess("修改成功");
            getMainObject().finish();
        }

        @Override
        protected void onError(String message) {
            ToastUtils.showError("修改失败");
        }

        @Override
        protected void onCodeError(UserLoginResponse response) {
            ToastUtils.showError("修改失败");
        }

        @Override
        protected Class<UserLoginResponse> getClazz() {
            return UserLoginResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/user/edit_user";
        }
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, ModifySignActivity.class);
        activity.startActivity(intent);
    }
}
