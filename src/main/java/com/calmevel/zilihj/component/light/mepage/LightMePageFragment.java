/*
 * Hosts the "me" page. A child UserDetailFragment is found in the layout during onViewInit, and
 * visibility, head-image and double-click events are forwarded to it. onCreate builds a
 * ShareDialog whose item clicks come back to this fragment's onClick, the same handler used by the
 * settings buttons. Sharing needs both the user stored in the database and the profile content
 * passed through setData; if either is missing, the share buttons do nothing. For WeChat, Moments
 * and Weibo, Glide loads the user's head image as a square bitmap into a GlideShareLis target,
 * which calls the matching share helper once the bitmap is ready.
 */
package com.calmevel.zilihj.component.light.mepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseFragment;
import com.calmevel.zilihj.component.light.commen.ReadHistoryActivity;
import com.calmevel.zilihj.component.light.commen.ShareDialog;
import com.calmevel.zilihj.component.light.settings.SettingActivity;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.responseentity.UserInfoResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.weibo.WeiboHelper;
import com.calmevel.zilihj.wxapi.WeChatHelper;

import java.lang.ref.SoftReference;

public class LightMePageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Child detail fragment, assigned in onViewInit and null before that, so every forward checks
     * it first.
     */
    private UserDetailFragment fragment;
    private ShareDialog shareDialog;
    /**
     * Profile content from setData; every share case needs it non-null together with the stored
     * user.
     */
    private UserInfoResponse.Content data;
    /**
     * Pixel size for 80 dp, used as both the width and the height of the head-image bitmap handed
     * to the share targets.
     */
    private int screenWidth = Utils.dip2px(80);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the child re-reads user info from the database and
        // the /me screen is reported.
        if (isVisibleToUser) {
            if (fragment != null) {
                fragment.getDBUserInfo();
            }
            LogUtil.e("LightMePageFragment");
            GAUtils.onScreen("/me");
        }
    }

    public void isHeadImgChanged() {
        if (null != fragment) fragment.isHeadImgChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Item clicks in the dialog are routed to this fragment's onClick, so the dialog's share
        // buttons go through the same switch as the page's own buttons.
        shareDialog = new ShareDialog(getActivity());
        shareDialog.setReadHistoryVisible(true);
        shareDialog.setOnItemClick(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_light_me_page;
    }

    @Override
    public void onViewInit() {
        findViewById(R.id.settings).setOnClickListener(this);
        findViewById(R.id.settings_more).setOnClickListener(this);
        // The child is declared in the layout, so it is looked up through the child fragment
        // manager rather than created here.
        fragment = (UserDetailFragment) getChildFragmentManager().findFragmentById(R.id.fragment);
    }

    public void onDoubleClick() {
        if (fragment != null) {
            fragment.onDoubleClick();
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch below needs a live activity, so a click on a detached or finishing fragment
        // is ignored.
        if (getActivity() == null || getActivity().isFinishing()) return;
        // Glide gets the application context, so the image load follows the application lifecycle
        // rather than this activity's.
        Context context = getActivity().getApplicationContext();
        // The user is read from the database again on every click, so a share always uses the
        // latest nickname, sign and head image.
        User u = DBUtils.getInstance().getUser();
        switch (v.getId()) {
            case R.id.read_history_container:
                ReadHistoryActivity.startActivity(getActivity());
                break;
            case R.id.wallet_container:
                WalletActivity.startActivity(getActivity());
                break;
            case R.id.statistics_container:
                StatisticsActivity.startActivity(getActivity());
                break;
            case R.id.settings:
                SettingActivity.startActivity(getActivity());
                break;
            case R.id.settings_more:
                if (null != shareDialog) {
                    shareDialog.show();
                    GAUtils.onScreen("/me/share");
                }
                break;
            case R.id.share:
                // Sends plain text through the system chooser. The text holds the nickname and
                // data.linkCopy, and the same string is first passed to GAUtils.onShare.
                if (u != null && data != null) {
                    Intent textIntent = new Intent(Intent.ACTION_SEND);
                    textIntent.setType("text/plain");
                    GAUtils.onShare("#字里行间 「" + u.getNickname() + "」的创作空间： " + data.linkCopy, 10);
                    textIntent.putExtra(Intent.EXTRA_SUBJECT, "字里行间");
                    textIntent.putExtra(Intent.EXTRA_TEXT, "#字里行间 「" + u.getNickname() + "」的创作空间： " + data.linkCopy);
                    // The flag lets the chooser start as a new task.
                    textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivity().startActivity(Intent.createChooser(textIntent, "share"));
                }
                break;
            case R.id.wechat_moment: {
                if (u != null && data != null) {
                    String temp_url = Utils.getTempImgUrl(u.getHeadImgUrl());
                    // Each share click replaces the previous target in lis; the share runs only
                    // after the bitmap arrives.
                    lis = new GlideShareLis(getActivity(), data, u, WeChatHelper.TYPE.TYPE_MOMENT, screenWidth, screenWidth);
                    // Loads the head image at screenWidth by screenWidth pixels and caches all
                    // forms on disk; onResourceReady on the target does the actual share.
                    Glide.with(context).load(temp_url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenWidth).into(lis);
                }
                break;
            }
            case R.id.wechat: {
                if (u != null && data != null) {
                    String temp_url = Utils.getTempImgUrl(u.getHeadImgUrl());

                    lis = new GlideShareLis(getActivity(), data, u, WeChatHelper.TYPE.TYPE_WECHAT, screenWidth, screenWidth);
                    Glide.with(context).load(temp_url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenWidth).into(lis);
                }
                break;
            }
            case R.id.weibo:
                if (u != null && data != null) {
                    String temp_url = Utils.getTempImgUrl(u.getHeadImgUrl());
                    // a null type makes the listener share to Weibo
                    lis = new GlideShareLis(getActivity(), data, u, null, screenWidth, screenWidth);
                    Glide.with(context).load(temp_url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenWidth).into(lis);
                }
                break;

            // Any other clicked id only dismisses the share dialog when it is showing.
            default:
                if (shareDialog != null && shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                break;
        }
    }

    public void setTitle(String title) {
        // Looks up the title view on every call, so it only works after the layout has been
        // inflated.
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(title);
    }

    /**
     * Share buttons stay inert until this has been called with non-null content.
     */
    public void setData(UserInfoResponse.Content data) {
        this.data = data;
    }
    /**
     * Most recent share target, replaced on each WeChat, Moments or Weibo click.
     */
    private GlideShareLis lis ;
    /**
     * Glide target that shares the loaded bitmap. It is static, so it holds no reference to the
     * fragment, and it reaches the activity only through a SoftReference. The user, the content
     * and the share type are captured when it is created.
     */
    private static  class GlideShareLis extends SimpleTarget<Bitmap> {

        private WeChatHelper.TYPE type;
        private SoftReference<Activity> sr;
        private UserInfoResponse.Content data;
        private User u ;
        /**
         * x and y are passed to SimpleTarget as the target's width and height in pixels.
         */
        public GlideShareLis(Activity activity, UserInfoResponse.Content data, User u, WeChatHelper.TYPE type, int x, int y) {
            super(x, y);
            this.type = type;
            this.u = u;
            this.data = data;
            sr = new SoftReference<>(activity);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            // If the activity has been cleared from the soft reference by the time the bitmap
            // arrives, nothing is shared.
            if (sr != null&&sr.get()!=null) {
                if (type == WeChatHelper.TYPE.TYPE_WECHAT) {
                    WeChatHelper.shareToWeChat(data.shareUrl, data.weixinTitle, u.getSign(), WeChatHelper.TYPE.TYPE_WECHAT,resource);
                } else if (type == WeChatHelper.TYPE.TYPE_MOMENT) {
                    WeChatHelper.shareToWeChat(data.shareUrl, data.weixinTitle, u.getSign(), WeChatHelper.TYPE.TYPE_MOMENT,resource);
                } else {
                    // A null type lands here. The activity comes from the soft reference, and the
                    // first text argument is the nickname, or an empty string when it is null or
                    // empty.
                    WeiboHelper.getInstance().shareToWeibo(sr.get(), resource, TextUtils.isEmpty(u.getNickname()) ? "" : u.getNickname(), u.getNickname(), u.getSign(), data.weiboShareUrl);
                }
            }
        }
    }
}
