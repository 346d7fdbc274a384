/*
 * Shows a template's web page in a full-screen, portrait WebView and shows or hides the status bar
 * depending on how far the page is scrolled. While a finger moves, the touch listener compares the
 * scroll offset with the status bar height and switches the root view's system UI flags. When the
 * finger lifts, a Handler loop rechecks every 20 ms until two readings match, so the switch also
 * follows a fling. onDestroy tears down the WebView and cancels the loop, and startActivity and
 * finish pair matching slide animations.
 */
package com.calmevel.zilihj.model.editor.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.CommonBaseActivity;
import com.calmevel.zilihj.responseentity.Template;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.Utils;

public class TemplatePreViewActivity extends CommonBaseActivity{
    private Template template;
    private WebView webView;
    /**
     * Read once when the activity is constructed; a value of 0 disables the switch on move.
     */
    private int statusBarHeight = Utils.getStatusBarHeight();
    private View root;
    /**
     * The `what` code for scroll-poll messages; removeMessages cancels by this code.
     */
    private static final int UPDATE_MSG = 0x99;
    private Handler myHandler;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//转屏后想固定竖屏
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Utils.dealStatusBarWithDifferentBrand(this, Color.WHITE);
        root = LayoutInflater.from(this).inflate(R.layout.activity_template_preview, null, false);
        // The page starts at the top, so the status bar starts hidden.
        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(root);
        init();

    }

    protected void init(){
        // The template that startActivity passes; its url is loaded below, so the extra must be
        // present.
        template = (Template) getIntent().getSerializableExtra("template");
        webView = (WebView) findViewById(R.id.webView);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setPluginState(WebSettings.PluginState.ON);// 安装插件
        ws.setAllowFileAccess(true);
        ws.setLoadWithOverviewMode(true);
        ws.setLoadsImagesAutomatically(true);
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);
        ws.setBlockNetworkImage(false);
        ws.setDefaultTextEncodingName("utf-8");// 设置文本编码
        ws.setAppCacheEnabled(true);            //开启H5(APPCache)缓存功能
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_MOVE:
                        // Skipped when the status bar height is 0 or on versions below Lollipop.
                        if(statusBarHeight == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)break;
                        // Past the status bar, setting only LAYOUT_FULLSCREEN clears FULLSCREEN,
                        // so the bar shows over the page. At or above that point, FULLSCREEN hides
                        // it. The != checks avoid setting a flag that is already in place.
                        if(webView.getScrollY() > statusBarHeight){
                            if(root.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                            root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }else {
                            if(root.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_FULLSCREEN)
                            root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // keep polling the scroll position until the fling settles
                        myHandler.removeMessages(UPDATE_MSG);
                        // arg1 carries the scroll offset at the moment of lift, which the first
                        // poll compares against.
                        Message message = Message.obtain();
                        message.what = UPDATE_MSG;
                        message.arg1 = webView.getScrollY();
                        myHandler.sendMessageDelayed(message, 20);
                        break;
                }
                // Returning false lets the WebView handle the touch as well, so scrolling still
                // works.
                return false;
            }
        });
        webView.loadUrl(template.url);

        // The handler is created after the listener is set, which works because touches arrive
        // later on this same thread. Handler() binds to this thread's looper.
        myHandler = new Handler(){
            public void handleMessage(android.os.Message msg) {
                if(msg.what == UPDATE_MSG){
                    int scrollTop = webView.getScrollY();
                    if(scrollTop > statusBarHeight){
                        if(root.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                        root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }else {
                            if(root.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_FULLSCREEN)
                            root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                        }
                    // The loop stops once a reading equals the previous one. For example, a lift
                    // at 300 followed by a poll reading 450 reposts with 450, and a second reading
                    // of 450 ends the loop.
                    if(msg.arg1 != scrollTop){
                        Message message = Message.obtain();
                        message.what = UPDATE_MSG;
                        message.arg1 = scrollTop;
                        sendMessageDelayed(message, 20);
                    }
                }
            };
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy, and the field is cleared
        // afterwards.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
        // Cancels any poll still queued so the handler does not run after teardown.
        myHandler.removeMessages(UPDATE_MSG);
    }

    /**
     * Puts the template into a Serializable extra under "template", which init reads back, and
     * reports the preview screen path to GAUtils before starting.
     */
    public static void startActivity(Activity activity, Template template){
        Intent intent = new Intent(activity, TemplatePreViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("template", template);
        intent.putExtras(bundle);
        GAUtils.onScreen("/create/"+template.name+"/preview");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_anim_bottom_to_top, R.anim.activity_anim_not_change);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the slide-down exit that matches the slide-up entry used in startActivity.
        overridePendingTransition(R.anim.activity_anim_not_change, R.anim.activity_anim_top_to_bottom);
    }
}
