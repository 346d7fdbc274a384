/*
 * Shows a template page in a WebView, with a back button and one action button, for users who may
 * not be logged in. init reads the template from the intent, labels the button, and sizes the
 * WebView to fill the screen below the status bar minus a 55 dp strip, then loads the url. The
 * action button saves the template as the default for a logged-in user, opens login otherwise, or
 * posts a download request on EventBus. LightBaseActivity gets the layout and title setting
 * through getLayoutId and hideTitle.
 */
package com.calmevel.zilihj.model.editor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.event.DownloadTemplateRequestEvent;
import com.calmevel.zilihj.responseentity.Template;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.Utils;

import org.greenrobot.eventbus.EventBus;

public class TemplatePreViewNotLogInActivity extends LightBaseActivity implements View.OnClickListener {
    private Template template;
    private WebView webView;
    private TextView download;


    /**
     * Chooses both the button label and the click path; it starts as true.
     */
    private boolean isTemplateDownloaded = true;

    @Override
    protected void init() {
        template = (Template) getIntent().getSerializableExtra("template");
        download = (TextView) findViewById(R.id.down_load);
        // "使用" needs both a template and the flag; otherwise the label is "下载".
        if(this.template != null && isTemplateDownloaded){
            download.setText("使用");
        }else {
            download.setText("下载");
        }
        download.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.webView);
        ViewGroup.LayoutParams lp = webView.getLayoutParams();
        // Screen height minus status bar minus 55 dp; for example, 1920, 72 and 165 px give 1683.
        lp.height = Utils.getScreenHeight()-Utils.getStatusBarHeight()- Utils.dip2px(55);
        webView.setLayoutParams(lp);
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
        // Needs the template extra, which startActivity supplies under "template".
        webView.loadUrl(template.url);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public static void startActivity(Activity activity, Template template){
        Intent intent = new Intent(activity, TemplatePreViewNotLogInActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("template", template);
        intent.putExtras(bundle);
        // Logs the preview screen path before starting; no transition override is set here.
        GAUtils.onScreen("/create/"+template.name+"/preview");
        activity.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.down_load:
                // A logged-in user gets the template stored as the default by name and id under
                // two SharedPreference keys, and the screen closes. Anyone else is sent to
                // LogInActivity and this screen stays open.
                if(isTemplateDownloaded){
                    if(Utils.isUserLogined()){
                        SharedPreferenceUtil.getInstance().putString("default_template_name", template.name);
                        SharedPreferenceUtil.getInstance().putString("default_template_id", template.templateId);
                        finish();
                    }else {
                        LogInActivity.startActivity(this);
                    }
                }else {
                    // A DownloadTemplateRequestEvent carrying the template id goes to subscribers
                    // on the default EventBus, then the screen closes.
                    EventBus.getDefault().post(new DownloadTemplateRequestEvent(template.templateId));
                    finish();
                }
                break;
        }
    }

    @Override
    protected boolean hideTitle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template_preview_not_login;
    }
}
