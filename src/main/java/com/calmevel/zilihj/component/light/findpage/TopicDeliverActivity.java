/*
 * Hosts a topic submission web page and submits the article to the topic when the deliver button
 * is pressed. Before loading, init clears all cookies and sets a "token" cookie for the URL from
 * shared preferences. startActivityForResult builds that URL with customerId, token and av=native
 * query parameters. The deliver button posts a TopicDeliverRequest with this activity as its
 * listener, and onDeliverSuccess returns RESULT_OK and closes the screen.
 */
package com.calmevel.zilihj.component.light.findpage;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.component.light.commen.TopicDeliverListener;
import com.calmevel.zilihj.component.light.commen.TopicDeliverRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

/**
 * 主题投稿
 */

public class TopicDeliverActivity extends LightBaseActivity implements TopicDeliverListener, View.OnClickListener {

    /**
     * Both ids come from the launch extras and must be non-empty for the deliver button to send
     * anything.
     */
    private String topicId;
    private String articleId;

    @Override
    protected void init() {
        articleId = getIntent().getStringExtra("article");
        topicId = getIntent().getStringExtra("topic_id");
        final String url = getIntent().getStringExtra("url");
        findViewById(R.id.deliver).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        try {
            // createInstance must come before CookieSyncManager.getInstance().sync(); any
            // exception is printed and the page still loads.
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Every stored cookie is removed before the token is set, so the cookie store holds
            // only the current token cookie.
            cookieManager.removeAllCookie();
            SharedPreferenceUtil util = SharedPreferenceUtil.getInstance();
            String userTocken = util.getString("token", "");
            cookieManager.setCookie(url, "token=" + userTocken);
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBlockNetworkLoads(false);
        // setMixedContentMode exists only from Lollipop on, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_deliver;
    }

    @Override
    protected boolean hideTitle() {
        return true;
    }

    /**
     * With customerId 7 and token t, "p" becomes "p?customerId=7&token=t&av=native". Each
     * parameter picks "&" or "?" depending on whether a '?' is already present. An empty or null
     * URL is passed on unchanged.
     */
    public static void startActivityForResult(Activity activity, String url, String topicId, String articleId, int requestCode) {
        Intent starter = new Intent(activity, TopicDeliverActivity.class);

        if (!TextUtils.isEmpty(url)) {
            String custmorId = SharedPreferenceUtil.getInstance().getString("customerId", "");
            if (!TextUtils.isEmpty(custmorId)) {
                if (url.contains("?")) {
                    url = url + "&customerId=" + custmorId;
                } else {
                    url = url + "?customerId=" + custmorId;
                }
            }

            String userTocken = SharedPreferenceUtil.getInstance().getString("token", "");
            if (!TextUtils.isEmpty(userTocken)) {
                if (url.contains("?")) {
                    url = url + "&token=" + userTocken;
                } else {
                    url = url + "?token=" + userTocken;
                }
            }
            // av=native is added to every non-empty URL, even when no customerId or token is
            // stored.
            if (url.contains("?")) {
                url = url + "&av=native";
            } else {
                url = url + "?av=native";
            }
        }

        starter.putExtra("url", url);
        starter.putExtra("article", articleId);
        starter.putExtra("topic_id", topicId);
        activity.startActivityForResult(starter, requestCode);
    }

    @Override
    public void onDeliverSuccess(String articleId, String topicId) {
        // RESULT_OK tells the caller's onActivityResult that the delivery succeeded.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDeliverError(String errorMessage) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.deliver:
                // When either id is missing the click does nothing and no request is sent.
                if (!TextUtils.isEmpty(articleId) && !TextUtils.isEmpty(topicId)) {
                    HttpUtils.getInstance().post(new TopicDeliverRequest(this, topicId, articleId));
                }
                break;
        }
    }
}
