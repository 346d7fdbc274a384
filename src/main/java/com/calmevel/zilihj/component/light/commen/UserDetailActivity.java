/*
 * Shows a user's profile page and lets the viewer share it to WeChat chat, WeChat Moments, Weibo
 * or the system share sheet. The user id comes from the launching intent, as an extra or from a
 * deep-link URI, and is resolved again for each new intent. The hosted fragment supplies the
 * loaded profile. For the three image shares, a Glide bitmap target loads the avatar first and
 * calls the matching share helper only after it arrives, while the plain-text share starts at
 * once.
 */
package com.calmevel.zilihj.component.light.commen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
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
import com.calmevel.zilihj.base.CommonBaseActivity;
import com.calmevel.zilihj.component.light.mepage.UserDetailFragment;
import com.calmevel.zilihj.responseentity.UserInfoResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.weibo.WeiboHelper;
import com.calmevel.zilihj.wxapi.WeChatHelper;

import java.lang.ref.SoftReference;

public class UserDetailActivity extends CommonBaseActivity implements View.OnClickListener {

  /**
   * Share sheet whose item clicks come back to this activity's onClick. It is dismissed in
   * onDestroy if it is still showing.
   */
  private ShareDialog dialog;
  private String userId;

  private UserDetailFragment fragment;
  /**
   * Latest avatar share target. Each image-share click replaces it with a new one.
   */
  private GlideShareLis lis;
  /**
   * Avatar size in pixels, converted from 80dp. It is used as both width and height for the Glide
   * override and the share target.
   */
  private int screenWidth = Utils.dip2px(80);

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Utils.dealStatusBarWithDifferentBrand(this, Color.WHITE);
    setContentView(R.layout.activity_user_detail);
    dealGAEvent(getIntent());
    init();
  }

  /**
   * Besides logging notification clicks, this resolves userId in order of priority. The customerId
   * extra comes first, then the URI's id query parameter, then the last path segment. Example: a
   * URI with path /u/42 and no id parameter gives userId "42".
   */
  private void dealGAEvent(Intent intent) {
    if (intent == null) {
      return;
    }
    // Logged only when the notification_click extra is true. The extra defaults to false when it
    // is absent.
    if (intent.getBooleanExtra("notification_click", false)) {
      GAUtils.onEvent("notification", intent.getStringExtra("notification_name")
      , intent.getStringExtra("notification_url"), 0L, false);
    }
    userId = intent.getStringExtra("customerId");
    if(TextUtils.isEmpty(userId)){
      Uri uri = intent.getData();
      if(uri != null){
        userId = uri.getQueryParameter("id");
        if(TextUtils.isEmpty(userId)){
          userId = uri.getPath();
          if(!TextUtils.isEmpty(userId)){
            // A path ending in a slash, such as /u/, yields an empty id.
            int index = userId.lastIndexOf("/");
            if(index != -1){
              userId = userId.substring(index + 1, userId.length());
            }
          }
        }
      }
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    dealGAEvent(intent);
  }

  protected void init() {
    dialog = new ShareDialog(this);
    dialog.setOnItemClick(this);
    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    findViewById(R.id.user_more).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.show();
        // Reads userId at click time, so the path reflects any id set by a later onNewIntent.
        GAUtils.onScreen("/curators/"+userId+"/share");
      }
    });
    // Taken from the layout. It may be null, and every share branch checks for that before using
    // it.
    fragment = (UserDetailFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }

  /**
   * An empty id is ignored: no screen is logged and nothing starts.
   */
  public static void startActivity(Activity context, String id) {
    if (TextUtils.isEmpty(id)) {
      return;
    }
    Intent intent = new Intent(context, UserDetailActivity.class);
    intent.putExtra("customerId", id);
    GAUtils.onScreen("/curators/"+id);
    context.startActivity(intent);
  }

  public void setTitleString(String title) {
    ((TextView) findViewById(R.id.user_name)).setText(title);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.wechat:
        // Nothing happens until the fragment has loaded its profile.
        if (fragment != null && fragment.getUserDetailInfo() != null) {
          UserInfoResponse.Content content = fragment.getUserDetailInfo();
          // The avatar loads at the 80dp size with full disk caching. Sharing happens in
          // GlideShareLis.onResourceReady, which is the only callback the target handles.
          String url = Utils.getTempImgUrl(content.personal.headImgUrl);
          lis = new GlideShareLis(this, content, WeChatHelper.TYPE.TYPE_WECHAT, screenWidth, screenWidth);
          Glide.with(getApplicationContext()).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth,screenWidth).into(lis);
        }
        break;
      case R.id.wechat_moment:
        if (fragment != null && fragment.getUserDetailInfo() != null) {
          UserInfoResponse.Content content = fragment.getUserDetailInfo();
          String url = Utils.getTempImgUrl(content.personal.headImgUrl);
          lis = new GlideShareLis(this, content, WeChatHelper.TYPE.TYPE_MOMENT, screenWidth, screenWidth);
          Glide.with(getApplicationContext()).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenWidth).into(lis);
        }
        break;
      case R.id.weibo:
        if (fragment != null && fragment.getUserDetailInfo() != null) {
          UserInfoResponse.Content content = fragment.getUserDetailInfo();
          String url = Utils.getTempImgUrl(content.personal.headImgUrl);
          // A null type makes the target fall through to the Weibo branch.
          lis = new GlideShareLis(this, content, null, screenWidth, screenWidth);
          Glide.with(getApplicationContext()).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth,screenWidth).into(lis);
        }
        break;
      case R.id.share:
        if (fragment != null && fragment.getUserDetailInfo() != null) {
          UserInfoResponse.Content content = fragment.getUserDetailInfo();
          Intent share = new Intent(Intent.ACTION_SEND);
          // The logged text and the shared text are built the same way: a fixed hashtag, the
          // nickname in brackets, then the profile link.
          GAUtils.onShare("#字里行间 「"+content.personal.nickname+"」的创作空间： "+content.linkCopy,10);
          share.setType("text/plain");
          share.putExtra(Intent.EXTRA_TEXT, "#字里行间 「"+content.personal.nickname+"」的创作空间： "+content.linkCopy);
          share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startActivity(Intent.createChooser(share, "share"));
        }
        break;
    }
  }

  /**
   * Glide target that performs the share once the avatar bitmap arrives. It is a static class and
   * holds the activity only through a SoftReference, so a pending load keeps no strong reference
   * to it. If the activity has been collected, the share is dropped.
   */
  private static class GlideShareLis extends SimpleTarget<Bitmap> {

    private SoftReference<Activity> sr;
    private WeChatHelper.TYPE type;
    private UserInfoResponse.Content data;

    public GlideShareLis(Activity activity, UserInfoResponse.Content data, WeChatHelper.TYPE type, int width, int height) {
      super(width, height);
      this.type = type;
      this.data = data;
      sr = new SoftReference<Activity>(activity);
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
      // Only the Weibo path uses the activity, but every path returns early when it is gone.
      if (sr == null || sr.get() == null) {
        return;
      }
      // The two WeChat branches pass the same fields and differ only in the type. Any other type,
      // including null, goes to Weibo.
      if (type == WeChatHelper.TYPE.TYPE_WECHAT) {
        WeChatHelper.shareToWeChat(data.shareUrl, data.weixinTitle, data.personal.sign, WeChatHelper.TYPE.TYPE_WECHAT, resource);
      } else if (type == WeChatHelper.TYPE.TYPE_MOMENT) {
        WeChatHelper.shareToWeChat(data.shareUrl, data.weixinTitle, data.personal.sign, WeChatHelper.TYPE.TYPE_MOMENT, resource);
      } else {
        WeiboHelper.getInstance().shareToWeibo(sr.get(), resource, data.personal.nickname, data.sinaTitle, data.personal.sign, data.weiboShareUrl);
      }
    }
  }
}
