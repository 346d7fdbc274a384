package com.calmevel.zilihj.component.light.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.event.UserLoginSuccessEvent;
import com.calmevel.zilihj.event.WeChatToHomeEvent;
import com.calmevel.zilihj.event.WeChatToModifyNickNameEvent;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.weibo.WeiboHelper;
import com.calmevel.zilihj.wxapi.WeChatHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The "please log in" screen. Every login button first opens the agreement dialog. The login
 * itself starts only from onAgree.
 */
public class LogInActivity extends LightBaseActivity implements View.OnClickListener, LogAgreementDialog.Companion.AgreementListener {
    private WeiboHelper helper;
    private LogAgreementDialog dialog;
    /**
     * Records which button opened the dialog: 1 is WeChat, 3 is Weibo, and any other value is
     * mobile.
     */
    private int type = -1;

    @Override
    protected void init() {
        EventBus.getDefault().register(this);
        helper = WeiboHelper.getInstance();
        // A single dialog is reused by all three login buttons.
        dialog = new LogAgreementDialog(this);
        dialog.setOnClickLis(this);
        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.we_chat_container).setOnClickListener(this);
        findViewById(R.id.weibo_container).setOnClickListener(this);
        findViewById(R.id.phone_container).setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected boolean hideTitle() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.we_chat_container:
                // Set before show so that onAgree can tell which login to start.
                type = 1;
                dialog.show();
                break;
            case R.id.weibo_container:
                type = 3;
                dialog.show();
                break;
            case R.id.phone_container:
                type = -1;
                dialog.show();
                break;
        }
    }

    @Override
    public void onAgree() {
        switch (type) {
            case 1:
                WeChatHelper.loginWithWeChat();
                break;
            case 3:
                helper.login(this);
                break;
            default:
                LoginWithMobileActivity.startActivity(this);
                break;
        }
    }

    /**
     * The dialog has already dismissed itself, so disagreeing starts no login.
     */
    @Override
    public void onDisAgree() {

    }

    /**
     * Any login that succeeded closes this screen. The mobile and Weibo logins start the home
     * screen themselves, which may not lie beneath this one, so a back press would show it again.
     */
    @Subscribe
    public void onEvent(UserLoginSuccessEvent event) {
        finish();
    }

    /**
     * WeChat login of a known user.
     */
    @Subscribe
    public void onEvent(WeChatToHomeEvent event) {
        LightHomeActivity.startActivity(this);
        finish();
    }

    /**
     * WeChat login of a new user: the home screen beneath opens AddHeadImgActivity for the head
     * image and nickname, so this screen only closes.
     */
    @Subscribe
    public void onEvent(WeChatToModifyNickNameEvent event) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Weibo authorization returns here.
        WeiboHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static void startActivity(Activity activity) {
        GAUtils.onScreen("/account/signin");
        activity.startActivity(new Intent(activity, LogInActivity.class));
    }
}
