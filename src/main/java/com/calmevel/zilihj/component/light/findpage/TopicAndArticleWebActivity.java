/*
 * Shows a special-topic web page in a WebView and lets the user share it once the page has
 * supplied the topic data. After the page commits, injected script reads the innerHTML of the
 * element with id "template" and passes it to JSObject.onGetData. That method cuts out the text
 * from the first '{' to the last '}' and parses it into a Topic with Gson. It then posts the
 * result to the main thread, where setTopic stores it and enables the share button. The share
 * dialog sends its item clicks to onClick, which for icon-based shares loads the topic icon
 * through Glide and lets GlideShareLis share it with the bitmap.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.component.light.commen.ArticleDetailShareDialog;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.weibo.WeiboHelper;
import com.calmevel.zilihj.wxapi.WeChatHelper;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

/**
 * 专题
 */

public class TopicAndArticleWebActivity extends LightBaseActivity implements View.OnClickListener {

    private WebView webView;
    private View share;

    /**
     * Stays null until the page data has been parsed; onClick ignores every click while it is
     * null.
     */
    public Topic topic;

    /**
     * Filled by Gson from the JSON embedded in the page, so field names must match the JSON keys.
     */
    private static class Topic {
        public String icon;
        public String memo;
        public String sinaTitle;
        public String name;
        public String shareUrl;
        public String linkCopy;
        public String detailUrl;
        public String weiboShareUrl;
    }

    private String url;
    /**
     * 80dp converted to pixels, used as both the width and the height of the icon bitmap that goes
     * into a share.
     */
    private int screenWidth = Utils.dip2px(80);
    /**
     * Replaced with a new target on each icon-based share click, so only the latest one is
     * referenced here.
     */
    private GlideShareLis shareTarget;
    private ArticleDetailShareDialog shareDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dealGAEvent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealGAEvent(intent);
    }

    /**
     * Runs from both onCreate and onNewIntent, so a notification tap is logged even when an
     * existing instance is reused.
     */
    private void dealGAEvent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("notification_click", false)) {
            GAUtils.onEvent("notification",
                    intent.getStringExtra("notification_name"),
                    intent.getStringExtra("notification_url"),
                    0L, false);
        }
    }

    /**
     * Touches a view, so it must run on the main thread; JSObject posts to the main looper before
     * calling it.
     */
    private void setTopic(Topic topic) {
        this.topic = topic;
        share.setEnabled(true);
    }

    @Override
    protected void init() {

        // The dialog's item clicks are routed to this activity's onClick, where the share targets
        // are handled by view id.
        shareDialog = new ArticleDetailShareDialog(this);
        shareDialog.setOnItemClickListener(this);

        url = getIntent().getStringExtra("url");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        share = findViewById(R.id.share);
        // Stays disabled until setTopic runs, so the dialog cannot open before there is a topic to
        // share.
        share.setEnabled(false);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.show();
                //分享
                String path = "";
                if (!TextUtils.isEmpty(url)) {
                    int pos = url.indexOf("/sp/");
                    if (pos != -1) {
                        path = url.substring(
                                pos,
                                url.lastIndexOf("?") == -1 ? url.length() : url.lastIndexOf("?"));
                    }
                }
                GAUtils.onScreen("/specials/" + path + "/share");
            }
        });

        webView = (WebView) findViewById(R.id.webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Registered under the name "jsObj", which is the name the script injected in
        // onPageCommitVisible calls.
        webView.addJavascriptInterface(new JSObject(this), "jsObj");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult jsResult) {
                return super.onJsAlert(view, url, message, jsResult);
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation inside the page goes to Utils.dealUrl; returning true keeps the
                // WebView from loading the link itself.
                Utils.dealUrl(TopicAndArticleWebActivity.this, url);
                return true;
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // Passes an empty string when there is no "template" element, and onGetData
                // returns early on empty input.
                webView.loadUrl("javascript:var x = window.document.getElementById(\"template\");window.jsObj.onGetData(null ==  x ? \"\":x.innerHTML);");
            }
        });

        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_and_article_webview;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The finish override below also plays the exit animation.
        finish();
    }

    /**
     * Adds customerId when it is stored, using "&" if the URL already has a '?' and "?" if not.
     * For example, "a?x=1" becomes "a?x=1&customerId=7" and "a" becomes "a?customerId=7". The
     * analytics path is taken from this final URL.
     */
    public static void startActivity(Activity activity, String url) {
        Intent starter = new Intent(activity, TopicAndArticleWebActivity.class);

        if (!TextUtils.isEmpty(url)) {

            String custmorId = SharedPreferenceUtil.getInstance().getString("customerId", "");
            if (!TextUtils.isEmpty(custmorId)) {
                if (url.contains("?")) {
                    url = url + "&customerId=" + custmorId;
                } else {
                    url = url + "?customerId=" + custmorId;
                }
            }
        }

        //统计
        String path = "";
        if (!TextUtils.isEmpty(url)) {
            int pos = url.indexOf("/sp/");
            if (pos != -1) {
                path = url.substring(
                        pos,
                        url.lastIndexOf("?") == -1 ? url.length() : url.lastIndexOf("?"));
            }
        }
        GAUtils.onScreen("/specials/" + path);
        starter.putExtra("url", url);
        LogUtil.e("loadUrl:" + url);
        activity.startActivity(starter);
        activity.overridePendingTransition(R.anim.activity_anim_right_to_current, R.anim.activity_anim_current_to_left_half);
    }

    /**
     * Opens the file as an image with ACTION_VIEW; it returns without doing anything for null or
     * for anything that is not a regular file.
     */
    private void openFile(File file) {

        if (file == null || !file.isFile()) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "image/*");
        startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_anim_left_half_to_current, R.anim.activity_anim_current_to_right);
    }

    @Override
    protected boolean hideTitle() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the activity weakly, so the object kept by the WebView does not keep a finished
     * activity in memory.
     */
    private static class JSObject {

        private WeakReference<TopicAndArticleWebActivity> activityRef;

        public JSObject(TopicAndArticleWebActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @JavascriptInterface
        public void onGetData(String content) {
            if (TextUtils.isEmpty(content)) {
                return;
            }
            try {
                // For example, "var d = {"name":"A"};" has its first '{' and last '}' at the ends
                // of the object, and the cut gives {"name":"A"}. Missing braces, or braces in the
                // wrong order, return early.
                int begin = content.indexOf("{");
                int end = content.lastIndexOf("}");
                if (begin < 0 || end < 0 || begin >= end) {
                    return;
                }
                content = content.substring(begin, end + 1);
                // A parse failure is caught below and printed, and the topic stays unset.
                final Topic topic = JsonParser.GSON.fromJson(content, Topic.class);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the call if parsing gave null or the activity has already been
                        // collected.
                        if (topic != null && activityRef != null && activityRef.get() != null) {
                            activityRef.get().setTopic(topic);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (topic == null) {
            return;
        }
        Context context = getApplicationContext();
        String topicIconUrl = topic.icon;
        switch (v.getId()) {
            case R.id.wechat:
                // With no icon URL the share is sent at once without a bitmap.
                if (TextUtils.isEmpty(topicIconUrl)) {
                    WeChatHelper.shareToWeChat(topic.shareUrl, topic.name, topic.memo, WeChatHelper.TYPE.TYPE_WECHAT, null);
                    return;
                }
                topicIconUrl = Utils.getTempImgUrl(topicIconUrl);

                // Glide delivers the square bitmap to onResourceReady, which sends it to a WeChat
                // chat because of TYPE_WECHAT.
                shareTarget = new GlideShareLis(this, topic, WeChatHelper.TYPE.TYPE_WECHAT, screenWidth, screenWidth);
                Glide.with(context)
                        .load(topicIconUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(screenWidth, screenWidth)
                        .into(shareTarget);
                break;
            case R.id.wechat_moment:
                if (TextUtils.isEmpty(topicIconUrl)) {
                    WeChatHelper.shareToWeChat(topic.shareUrl, topic.name, topic.memo, WeChatHelper.TYPE.TYPE_MOMENT, null);
                    return;
                }
                topicIconUrl = Utils.getTempImgUrl(topicIconUrl);

                // TYPE_MOMENT makes GlideShareLis take its moment branch.
                shareTarget = new GlideShareLis(this, topic, WeChatHelper.TYPE.TYPE_MOMENT, screenWidth, screenWidth);

                Glide.with(context)
                        .load(topicIconUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(screenWidth, screenWidth)
                        .into(shareTarget);
                break;
            case R.id.weibo:
                if (TextUtils.isEmpty(topicIconUrl)) {
                    // The Weibo text is "#name# memo" followed by a fixed suffix, and detailUrl is
                    // used as the link.
                    WeiboHelper.getInstance().shareToWeibo(this, null,
                            "#" + topic.name + "# " + topic.memo + "(分享自 @示例应用) ",
                            topic.name,
                            topic.memo,
                            topic.detailUrl
                    );
                    return;
                }
                topicIconUrl = Utils.getTempImgUrl(topicIconUrl);

                // A null type sends GlideShareLis to its Weibo branch.
                shareTarget = new GlideShareLis(this, topic, null, screenWidth, screenWidth);

                Glide.with(context)
                        .load(topicIconUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(screenWidth, screenWidth)
                        .into(shareTarget);
                break;
            case R.id.copy:
                //复制链接
                if (topic == null) {
                    return;
                }
                GAUtils.onShare(topic.linkCopy, 8);
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String content = topic.linkCopy;
                if (!TextUtils.isEmpty(content)) {
                    int pos = content.lastIndexOf("http");
                    if (pos != -1) {
                        content = content.substring(pos);
                    }
                }
                cmb.setText(content);
                ToastUtils.showShort("已复制到粘贴板");
                break;
            case R.id.share:
                //其它方式
                if (topic == null) {
                    return;
                }
                GAUtils.onShare(topic.linkCopy, 8);
                // Hands linkCopy to the system share chooser as plain text.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "示例应用");
                sendIntent.putExtra(Intent.EXTRA_TEXT, topic.linkCopy);
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(sendIntent, "share"));
                break;
        }
    }

    /**
     * A Glide target that does the share once the icon bitmap is ready, choosing WeChat chat,
     * WeChat moment or Weibo from its type. The activity is held through a SoftReference so a
     * pending load does not pin it.
     */
    private static class GlideShareLis extends SimpleTarget<Bitmap> {

        private SoftReference<Activity> activityRef;
        private WeChatHelper.TYPE type;
        private Topic topic;

        public GlideShareLis(Activity activity, Topic topic, WeChatHelper.TYPE type, int width, int height) {
            super(width, height);

            this.type = type;
            this.topic = topic;
            this.activityRef = new SoftReference<>(activity);
        }

        @Override
        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
            // If the activity has been reclaimed the share is dropped.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            if (WeChatHelper.TYPE.TYPE_WECHAT == type) {
                WeChatHelper.shareToWeChat(topic.shareUrl, topic.name, topic.memo, WeChatHelper.TYPE.TYPE_WECHAT, bitmap);
            } else if (WeChatHelper.TYPE.TYPE_MOMENT == type) {
                WeChatHelper.shareToWeChat(topic.shareUrl, topic.name, topic.memo, WeChatHelper.TYPE.TYPE_MOMENT, bitmap);
            } else {
                WeiboHelper.getInstance().shareToWeibo(activityRef.get(), bitmap,
                        "#" + topic.name + "# " + topic.memo + "(分享自 @示例应用) ",
                        topic.name,
                        topic.memo,
                        topic.detailUrl
                );
            }
        }
    }
}
