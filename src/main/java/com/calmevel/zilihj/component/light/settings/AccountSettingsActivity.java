/*
 * Account rows come from two stores: the phone from the mobile preference, and the WeChat and
 * Weibo state from the stored User. init wires the rows and registers on EventBus, which onDestroy
 * undoes. initInfo redraws the rows on every resume and on UserInfoChangedEvent. A bind starts
 * only for a stored user whose field for that account is empty, and the Weibo result is routed
 * through onActivityResult. Logout empties the token in the user row and in preferences before it
 * announces the logout.
 */
package com.calmevel.zilihj.component.light.settings;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.event.UserInfoChangedEvent;
import com.calmevel.zilihj.event.UserLogoutEvent;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.weibo.WeiboHelper;
import com.calmevel.zilihj.wxapi.WeChatHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows the bound phone, WeChat and Weibo accounts, binds WeChat or Weibo when not yet bound, and
 * logs out.
 */
public class AccountSettingsActivity extends LightBaseActivity implements View.OnClickListener {
    private TextView phone;
    private TextView weChat;
    private TextView weibo;

    @Override
    protected void init() {
        // Needed before onEvent can receive UserInfoChangedEvent.
        EventBus.getDefault().register(this);
        phone = findViewById(R.id.phone);
        weChat = findViewById(R.id.we_chat);
        weibo = findViewById(R.id.weibo);
        findViewById(R.id.we_chat_container).setOnClickListener(this);
        findViewById(R.id.weibo_container).setOnClickListener(this);
        findViewById(R.id.logout).setOnClickListener(this);
    }

    /**
     * WeChat binding returns through WXEntryActivity, so the rows are read again on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initInfo();
    }

    /**
     * Called from onResume and onEvent; it only reads and sets text, so repeated calls just redraw
     * the same rows.
     */
    private void initInfo() {
        String mobile = SharedPreferenceUtil.getInstance().getString("mobile", "");
        // Each row reads 未绑定 for an empty or missing value; because the phone comes from
        // preferences, it can show a number while a null user leaves both social rows unbound.
        phone.setText(TextUtils.isEmpty(mobile) ? "未绑定" : mobile);
        User user = DBUtils.getInstance().getUser();
        weChat.setText(user == null || TextUtils.isEmpty(user.getWeChat()) ? "未绑定" : "已绑定");
        weibo.setText(user == null || TextUtils.isEmpty(user.getWeibo()) ? "未绑定" : "已绑定");
    }

    /**
     * Posted after a Weibo binding is saved.
     */
    @Subscribe
    public void onEvent(UserInfoChangedEvent event) {
        initInfo();
    }

    @Override
    public void onClick(View v) {
        // Read again on each click, so the bind rows follow the current stored user; with no user
        // they do nothing, while logout still runs.
        User user = DBUtils.getInstance().getUser();
        switch (v.getId()) {
            case R.id.we_chat_container:
                // A bound account is only shown, not rebound.
                if (user != null && TextUtils.isEmpty(user.getWeChat())) {
                    WeChatHelper.bind();
                }
                break;
            case R.id.weibo_container:
                if (user != null && TextUtils.isEmpty(user.getWeibo())) {
                    WeiboHelper.getInstance().bind(this);
                }
                break;
            case R.id.logout:
                logout();
                break;
        }
    }

    /**
     * Same as a 40030 answer: the stored token and customerId are cleared and UserLogoutEvent
     * resets the home screen.
     */
    private void logout() {
        User user = DBUtils.getInstance().getUser();
        if (user != null) {
            // Only the token is emptied; the rest of the stored user, such as its bindings, is
            // written back unchanged.
            user.setToken("");
            DBUtils.getInstance().getUserDao().insertOrReplace(user);
        }
        // Both preference keys are cleared before the event is posted, so any handler runs after
        // both stores are emptied.
        SharedPreferenceUtil.getInstance().putString("token", "");
        SharedPreferenceUtil.getInstance().putString("customerId", "");
        EventBus.getDefault().post(new UserLogoutEvent());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Weibo authorization returns here.
        WeiboHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_settings;
    }

    @Override
    protected String getTitleString() {
        return "账号设置";
    }

    @Override
    protected boolean titleCenter() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, AccountSettingsActivity.class);
        // Reported as /settings/account before launch.
        GAUtils.onScreen("/settings/account");
        activity.startActivity(intent);
    }
}
