/*
 * Shows one article page full screen in a WebView and builds native controls around it from data
 * that the page hands back. init loads the URL. When a page finishes or becomes visible, an
 * injected script calls the "android" bridge (GetShareDataInterface). The bridge posts the article
 * JSON and page width to the main thread, where initArticle fills the header, footer and dialogs
 * and starts the tip and related-article requests. Scroll and touch events feed myHandler messages
 * that poll scroll positions until they settle, then toggle the status bar and animate the
 * navigation bar. BuildPic renders the page plus a QR panel into a saved JPEG. A Custom Tabs
 * service is bound in onCreate and unbound in onDestroy.
 */
package com.calmevel.zilihj.model;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.base.CommonBaseActivity;
import com.calmevel.zilihj.component.light.commen.AddCommentActivity;
import com.calmevel.zilihj.component.light.commen.AddConcernListener;
import com.calmevel.zilihj.component.light.commen.AddConcernRequest;
import com.calmevel.zilihj.component.light.commen.AddFavoriteListener;
import com.calmevel.zilihj.component.light.commen.AddFavoriteRequest;
import com.calmevel.zilihj.component.light.commen.ArticleDetailShareDialog;
import com.calmevel.zilihj.component.light.commen.ArticlePrivateListener;
import com.calmevel.zilihj.component.light.commen.ArticlePrivateRequest;
import com.calmevel.zilihj.component.light.commen.DeleteArticleListener;
import com.calmevel.zilihj.component.light.commen.DeleteArticleRequest;
import com.calmevel.zilihj.component.light.commen.GetArticlePayTipsRequest;
import com.calmevel.zilihj.component.light.commen.GetPayCodeListener;
import com.calmevel.zilihj.component.light.commen.GetPayCodeRequest;
import com.calmevel.zilihj.component.light.commen.GetRelatedArticlesRequest;
import com.calmevel.zilihj.component.light.commen.OnGetArticlePayTipsListener;
import com.calmevel.zilihj.component.light.commen.OnGetRelatedArticleListener;
import com.calmevel.zilihj.component.light.commen.OnPayClickListener;
import com.calmevel.zilihj.component.light.commen.PayDialog;
import com.calmevel.zilihj.component.light.commen.PayTipsByArticleActivity;
import com.calmevel.zilihj.component.light.commen.Rotation;
import com.calmevel.zilihj.component.light.commen.SelfShareDialog;
import com.calmevel.zilihj.component.light.commen.UserDetailActivity;
import com.calmevel.zilihj.component.light.login.LogInActivity;
import com.calmevel.zilihj.component.ui.HorizontalMoreArticles;
import com.calmevel.zilihj.component.ui.HorizontalRoundCornerImgListViewArticleDetail;
import com.calmevel.zilihj.component.ui.TagsViewMultipleLine;
import com.calmevel.zilihj.component.ui.WebViewScroller;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.event.AddCommentSuccessEvent;
import com.calmevel.zilihj.event.FavoriteChangeEvent;
import com.calmevel.zilihj.event.UserConcernChangedEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.model.editor.ModelActivity;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.AddConcernResponse;
import com.calmevel.zilihj.responseentity.AddFavoriteResponse;
import com.calmevel.zilihj.responseentity.ArticlePayTipsResponse;
import com.calmevel.zilihj.responseentity.ArticleResponse;
import com.calmevel.zilihj.responseentity.PayInfo;
import com.calmevel.zilihj.responseentity.RelatedArticlesResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.QRCodeUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.TopToastWithImage;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.util.chrometabs.ChromeServiceConnection;
import com.calmevel.zilihj.util.chrometabs.CustomTabsHelper;
import com.calmevel.zilihj.util.chrometabs.ServiceConnectionCallback;
import com.calmevel.zilihj.util.chrometabs.SessionHelper;
import com.calmevel.zilihj.weibo.WeiboHelper;
import com.calmevel.zilihj.wxapi.WeChatHelper;
import com.pingplusplus.android.Pingpp;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ModelWebViewActivity extends CommonBaseActivity implements View
        .OnClickListener, AddFavoriteListener, DeleteArticleListener, AddConcernListener,
        ArticlePrivateListener, OnGetArticlePayTipsListener, OnGetRelatedArticleListener,
        OnPayClickListener, GetPayCodeListener, ServiceConnectionCallback {
    private View root;
    private ImageView more;
    private WebView webView;
    private View statBar;
    private WebViewScroller scroller;
    private View userContainer;
    private HorizontalRoundCornerImgListViewArticleDetail userImgs;
    private HorizontalMoreArticles moreArticles;
    private RelativeLayout qrCodeContainer;

    /**
     * Cached once per instance; shouldShowStatusBar treats a WebView scroll beyond this many
     * pixels as reason to show the bar, and a value of 0 disables the move-time update.
     */
    private int statusBarHeight = Utils.getStatusBarHeight();
    /**
     * True while the page's own image viewer is open; every scroll-driven status bar or navigation
     * update returns early while it is set.
     */
    private boolean isPicPoped = false;
    /**
     * True from onToastShow until the UPDATE_TOAST message arrives, so scroll handling cannot hide
     * the status bar under the top toast.
     */
    private boolean toastIsShow = false;
    private int screenWidth = Utils.getScreenWidth();
    /**
     * Distance in pixels the navigation head slides up when the outer scroller leaves the top.
     */
    private int animOffset = Utils.dip2px(50);
    /**
     * Milliseconds the status bar stays forced visible after a toast; used as the UPDATE_TOAST
     * delay.
     */
    private int toastShowTime = 3500;
    private String url;
    /**
     * Computed in initArticle by comparing the stored customer id with the article's author id; it
     * picks author-only dialogs, labels and actions.
     */
    private boolean isSelf = false;
    private Dialog loadingDialog;
    private Rotation item;
    private View imgBuilding;
    /**
     * Set by resetMenuUserInfo when the navigation head is acting as the long-image button, so a
     * tap on it runs buildPic instead of opening the user pop.
     */
    private boolean isBuildPicShowing = false;
    /**
     * Read from the "type" intent extra; when true, the long-image button is offered even to
     * readers who are not the author.
     */
    private boolean shouldShowBuildPicButtonInDebugVersion = false;
    private RelativeLayout webInfoContainer;
    private Article article;
    private View navigation;
    private View replyContainer;
    private View favoriteContaienr;
    /**
     * Width given to each bottom navigation container and the base for their slide offsets; set in
     * initNavigation.
     */
    private int menuOffset;
    private ImageView favoriteImg;
    private TextView favoriteCount;
    private TextView replyCount;
    private View naviOutBg;
    /**
     * Guards against restarting the slide-away animation while it is still running; cleared by
     * that animation's end listener.
     */
    private boolean isShowing = false;
    /**
     * Same guard for the slide-back animation.
     */
    private boolean isHiding = false;
    private TextView payInfo;
    private ArticleDetailShareDialog dialog;
    private SelfShareDialog selfDialog;
    private PayDialog payDialog;
    private ImageView naviHeadImg;
    private ImageView naviDownload;
    private TextView naviHeadText;
    private TagsViewMultipleLine tagsView;
    /**
     * Width of the QR panel placed beside a horizontal capture.
     */
    private int horiWidth = Utils.dip2px(90);
    /**
     * Height of the QR panel placed under a vertical capture.
     */
    private int verticalHeigth = Utils.dip2px(245);
    /**
     * Page scroll width multiplied by the WebView scale, in view pixels; compared with the view
     * width to decide whether the capture is horizontal.
     */
    private int htmlWidth;
    private View naviHeadContainer;
    private TopToastWithImage toast;
    private Handler myHandler;
    private UserInfoPop userInfoPop;

    /**
     * Distinct what codes for myHandler; the same codes are cleared in onDestroy and, for BACK, by
     * the isPoped bridge callback.
     */
    private static final int UPDATE_TOAST = 150;
    private static final int UPDATE_USER_INFO_MSG = 151;
    private static final int BACK = 152;
    private static final int UPDATE_MSG = 153;
    private TextView payText;
    /**
     * Remembered from onPayClick so that a failed or cancelled payment can reopen the soft
     * keyboard in the pay dialog.
     */
    private boolean isInputByUser;
    private GlideArticleShareLis lis;
    /**
     * Payment channel chosen in the pay dialog; onActivityResult reads it to pick which client the
     * "invalid" message names.
     */
    private int payType;
    private CustomTabsClient mClient;
    private CustomTabsServiceConnection mConnection;
    private CustomTabsSession mCustomTabsSession;
    /**
     * Result of binding the Custom Tabs service; link taps open in a Custom Tab only when this is
     * true.
     */
    private boolean isChromeClientTabsUsable;
    private String mPackageNameToBind;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before setContentView so the layout is drawn under a translucent
        // status bar from the first frame.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager
                .LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        Utils.dealStatusBarWithDifferentBrand(this, Color.TRANSPARENT);
        // Forces portrait, which the fixed height calculations based on screen height assume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // This must run before any WebView exists, which is why it precedes setContentView. It
        // lets the WebView draw the whole document, not just the visible part, which the
        // long-image capture needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_model_webview);
        root = findViewById(R.id.drawer_layout);
        // The page starts with the status bar hidden; shouldShowStatusBar brings it back once
        // content scrolls.
        dismissStatusBar();
        dealGAEvent(getIntent());
        // Binding is started before init loads the page, so link taps can use a Custom Tab once
        // the connection callback arrives.
        bindChromeService();
        init();
    }

    /**
     * A new intent to the running instance is only recorded for analytics; the loaded URL stays
     * the same.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dealGAEvent(intent);
    }

    /**
     * Logs a notification-open event when the activity was started from a notification; a missing
     * extra means nothing is recorded.
     */
    private void dealGAEvent(Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getBooleanExtra("notification_click", false)) {
            GAUtils.onEvent("notification", intent.getStringExtra("notification_name"),
                    intent.getStringExtra("notification_url"), 0L, false);
        }
    }

    /**
     * Called from initArticle after isSelf is known, so selfDialog exists only for the author and
     * stays null otherwise. The loading dialog cannot be cancelled by back or outside touch, so a
     * capture in progress stays covered until stopBuildAnim.
     */
    private void initDialog() {
        dialog = new ArticleDetailShareDialog(this);
        dialog.setOnItemClickListener(this);
        if (isSelf) {
            selfDialog = new SelfShareDialog(this);
            selfDialog.setShowPri(false);
            selfDialog.setOnItemClickListener(this);
        }
        payDialog = new PayDialog(this);
        payDialog.setOnPayClickListener(this);
        View v = LayoutInflater.from(this).inflate(R.layout.layout_loading, null, false);
        imgBuilding = v.findViewById(R.id.image_view);
        loadingDialog = new AlertDialog.Builder(this, R.style.DefaultDialogTheme).setView(v).create();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
    }

    protected void init() {
        // Registration here pairs with the unregister in onDestroy; the @Subscribe handlers below
        // depend on it.
        EventBus.getDefault().register(this);
        // The pop must exist before the scroller touch listener below, which dismisses it on every
        // touch.
        initPop();
        initToast();
        webInfoContainer = (RelativeLayout) findViewById(R.id.web_info);
        Intent intent = getIntent();
        if (intent != null) {
            // The "url" extra comes from startActivity, which has already passed it through
            // dealUrl. Otherwise the URL is rebuilt from the data URI path on a fixed host and
            // then decorated, so a path such as "/a/abc" becomes host + "/a/abc?…&av=native".
            url = intent.getStringExtra("url");
            if (TextUtils.isEmpty(url)) {
                Uri data = intent.getData();
                if (data != null) {
                    url = data.getPath();
                    if (!TextUtils.isEmpty(url)) {
                        url = "https://app.reader.example" + url;
                        url = dealUrl(url);
                    }
                }
            }
        }
        // Read without the null check used above, so this line assumes getIntent() returns an
        // intent.
        shouldShowBuildPicButtonInDebugVersion = getIntent().getBooleanExtra("type", false);
        statBar = findViewById(R.id.stat_bar);
        // A left pivot makes the progress bar grow from the left edge when onProgressChanged
        // scales its width.
        statBar.setPivotX(0f);
        initUserContainer();
        findViewById(R.id.back).setOnClickListener(this);
        scroller = (WebViewScroller) findViewById(R.id.web_view_container);
        scroller.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (userInfoPop.isShowing()) {
                    userInfoPop.dismiss();
                }
                // Returning false lets the scroller keep handling the touch normally.
                return false;
            }
        });
        // Navigation views must exist before initWebView, because the WebView touch listener and
        // handler messages reach into them.
        initNavigation();
        initHandler();
        // initWebView loads the URL last, after all views and the handler it reports to are ready.
        initWebView();
        initMenu();
    }

    private void initUserContainer() {
        tagsView = (TagsViewMultipleLine) findViewById(R.id.tags);
        findViewById(R.id.loading_container).setOnClickListener(this);
        findViewById(R.id.head_img).setOnClickListener(this);
        findViewById(R.id.name).setOnClickListener(this);
        userContainer = findViewById(R.id.user_container);
        // Minimum height fills the screen below the 50dp bottom bar plus the status bar area, so
        // the info panel can be scrolled fully into view.
        userContainer.setMinimumHeight(Utils.getScreenHeight() - Utils.dip2px(50) +
                statusBarHeight);
        View viewById = findViewById(R.id.bottom_title);
        ViewGroup.LayoutParams layoutParams = viewById.getLayoutParams();
        // Pads the bottom title to the status bar height.
        layoutParams.height = Utils.getStatusBarHeight();
        viewById.setLayoutParams(layoutParams);
    }

    private void initToast() {
        toast = new TopToastWithImage(this);
    }

    private void initPop() {
        userInfoPop = (UserInfoPop) findViewById(R.id.user_info_pop);
        // The dismiss callback clears the gray background that the navi_head_container tap sets
        // when it opens this pop.
        userInfoPop.setOnDismissListener(new OnUserInfoDismisseListener() {
            @Override
            public void onDismiss() {
                if (naviOutBg != null) {
                    naviOutBg.setBackgroundResource(0);
                }
            }

            @Override
            public void onToastShow() {
                ModelWebViewActivity.this.onToastShow();
            }

            @Override
            public void onPayClick(View view) {
                goToPayTip();
            }
        });
    }

    private void initHandler() {
        // Created during onCreate on the main thread, so all messages are handled on the UI
        // thread.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case UPDATE_MSG: {
                        // Polling halts while the image viewer or a toast owns the status bar.
                        if (isPicPoped || toastIsShow) {
                            return;
                        }
                        //更新是否显示状态栏的代码
                        int i = webView.getScrollY();
                        shouldShowStatusBar();
                        // arg1 holds the scroll position seen on the previous pass. While it still
                        // differs, the check repeats every 20ms, so a fling keeps updating the bar
                        // until it stops. For example, ACTION_UP posts arg1=300; 200ms later the
                        // scroll is 420, so 420 is re-posted; the next pass reads 420 again and
                        // the chain ends.
                        if (msg.arg1 != i) {
                            Message message = Message.obtain();
                            message.what = UPDATE_MSG;
                            message.arg1 = i;
                            sendMessageDelayed(message, 20);
                        }
                    }
                    break;
                    case UPDATE_TOAST: {
                        // Ends the toast window started by onToastShow and lets the scroll
                        // position decide the bar again.
                        toastIsShow = false;
                        shouldShowStatusBar();
                    }
                    break;
                    case UPDATE_USER_INFO_MSG: {
                        if (isPicPoped || toastIsShow) {
                            return;
                        }
                        //不断的判断是否和当前滚动位置一致，直到一致的时候再更新
                        if (scroller.getScrollY() != msg.arg1) {
                            sendUpdateUserInfo();
                        } else {
                            resetMenuUserInfo();
                        }
                    }
                    break;
                    case BACK: {
                        // Fallback exit posted by isPicPoped(); it fires only if the page has not
                        // answered through the isPoped bridge within 100ms.
                        finish();
                    }
                    break;
                    default: {

                    }
                }
            }
        };
    }

    private void initWebView() {
        // Cookie setup is wrapped in a try because a failure here only logs; the page still loads
        // without the token cookie.
        try {
            CookieSyncManager.createInstance(this);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Every existing cookie is cleared before the token cookie is set for this URL. The
            // cookie is ready before loadUrl at the end of this method, so the first request
            // carries it.
            cookieManager.removeAllCookie();
            cookieManager.setCookie(url, "token=" + SharedPreferenceUtil.getInstance().getString("token", ""));
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        webView = (WebView) findViewById(R.id.web_view);
        // JavaScript is required for the bridge: the page calls window.android.* methods, and the
        // script strings injected below run through it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBlockNetworkLoads(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        // Exposes the bridge under the name "android". It holds the activity only weakly.
        webView.addJavascriptInterface(new GetShareDataInterface(this), "android");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtil.e("progress=" + newProgress);
                // Progress 100 hides the bar; any other value sets its width fraction directly,
                // e.g. 40 gives scaleX 0.4.
                if (newProgress == 100) {
                    statBar.setVisibility(View.GONE);
                } else {
                    ObjectAnimator.ofFloat(statBar, "scaleX", statBar.getScaleX(), newProgress / 100f).setDuration(0).start();
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt( view,  url,  message,  defaultValue,  result);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                WebView webview = new WebView(ModelWebViewActivity.this);
                webview.getSettings().setJavaScriptEnabled(true);
                webview.setWebChromeClient(this);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(webview);
                resultMsg.sendToTarget();
                return true;
            }

        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest
                    request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e(url);
                // The hit test tells a link the user tapped apart from a redirect or script
                // navigation. Only anchor and image-anchor hits go out of this view.
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                if (hitTestResult != null) {
                    int type = hitTestResult.getType();
                    if (type == WebView.HitTestResult.SRC_ANCHOR_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        // External sites open in a Custom Tab when the service is bound; all other
                        // tapped links go through Utils.dealUrl.
                        if (Utils.isExternalSite(url) && isChromeClientTabsUsable) {
                            launch(url);
                        } else {
                            Utils.dealUrl(ModelWebViewActivity.this, url);
                        }
                    } else {
                        view.loadUrl(url);
                    }
                } else {
                    view.loadUrl(url);
                }
                // Always true, so WebView never loads a URL by itself; every navigation goes
                // through the branches above.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the load on any certificate error, with no prompt to the user.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Reads the innerHTML of the element with id "template", or an empty string when
                // it is missing, and passes it to onGetShareData. It also reports the html
                // element's scrollWidth to getContentWidth. initArticle and onGetContentWidth both
                // build only once, so repeated calls cause no duplicate work.
                webView.loadUrl("javascript:var x = window.document.getElementById" +
                        "(\"template\");" + "window.android.onGetShareData(null ==  x ? \"\" : x" +
                        ".innerHTML);" +
                        "window" + "" + "" + "" + ".android.getContentWidth(document.getElementsByTagName('html')[0].scrollWidth);");
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                // The same script runs on commit-visible so article data can arrive before the
                // whole page finishes loading.
                webView.loadUrl("javascript:var x = window.document.getElementById" +
                        "(\"template\");" + "window.android.onGetShareData(null ==  x ? \"\" : x" +
                        ".innerHTML);" +
                        "window" + "" + "" + "" + ".android.getContentWidth(document.getElementsByTagName('html')[0].scrollWidth);");
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the page closes the user info pop.
                if (userInfoPop.isShowing()) {
                    userInfoPop.dismiss();
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE: {
                        // During a drag the bar is updated immediately; it is skipped when the
                        // status bar height is unknown.
                        if (isPicPoped || toastIsShow || statusBarHeight == 0) {
                            return false;
                        }

                        shouldShowStatusBar();
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        if (isPicPoped || toastIsShow) {
                            return false;
                        }
                        // Removing any pending poll keeps only one UPDATE_MSG chain alive. The
                        // 200ms delay lets the fling start before the first comparison.
                        myHandler.removeMessages(UPDATE_MSG);
                        Message message = Message.obtain();
                        message.what = UPDATE_MSG;
                        message.arg1 = webView.getScrollY();
                        myHandler.sendMessageDelayed(message, 200);
                    }
                    break;
                    default: {

                    }
                }
                // Returning false leaves scrolling and clicks to the WebView itself.
                return false;
            }
        });
        //获得webView的高，屏幕的高减去bottom title的高度
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        // The page fills the screen above the 50dp bottom bar; onPicPop enlarges it to full screen
        // and onDismiss restores this value.
        layoutParams.height = Utils.getScreenHeight() - Utils.dip2px(50);
        webView.setLayoutParams(layoutParams);
        webView.loadUrl(url);
    }

    private void initMenu() {
        userImgs = (HorizontalRoundCornerImgListViewArticleDetail) findViewById(R.id.tip_users);
        userImgs.setOnClickListener(this);
        moreArticles = (HorizontalMoreArticles) findViewById(R.id.more_articles);
        payInfo = (TextView) findViewById(R.id.pay_info);
        payText = (TextView) findViewById(R.id.pay);
        payText.setOnClickListener(this);
    }

    private void doRequest() {
        // Requests need the article id, which exists only after the page has reported its data.
        if (article == null || TextUtils.isEmpty(article.articleId)) {
            return;
        }
        // Asks for all tips in one page (offset 0, limit Integer.MAX_VALUE); the reply reaches
        // onGetArticlePayTipsSuccess or onGetArticlePayTipsError.
        HttpUtils.getInstance().post(new GetArticlePayTipsRequest(this,
                article.articleId, 0, Integer.MAX_VALUE));
        // The reply reaches onGetRelatedArticleSuccess or onGetRelatedArticleError.
        HttpUtils.getInstance().post(new GetRelatedArticlesRequest(this, article.articleId));
    }

    private void shouldShowStatusBar() {
        //如果滑动距离大于状态栏，则显示状态栏，否则不显示
        if (scroller.getScrollY() > 0) {
            showStatusBar();
        } else if (webView.getScrollY() > statusBarHeight) {
            showStatusBar();
        } else {
            dismissStatusBar();
        }
    }

    private void showStatusBar() {
        // The flags are compared before setting so that repeated scroll callbacks don't reapply
        // the same visibility. LAYOUT_FULLSCREEN keeps the layout under the bar while the bar is
        // visible.
        if (root.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) {
            root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private void dismissStatusBar() {
        // FULLSCREEN hides the status bar.
        if (root.getSystemUiVisibility() != View.SYSTEM_UI_FLAG_FULLSCREEN) {
            root.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private void onToastShow() {
        // Forces the bar visible and blocks scroll handling for toastShowTime. Each call queues
        // its own UPDATE_TOAST message, and the first one to arrive clears the flag.
        toastIsShow = true;
        showStatusBar();
        myHandler.sendEmptyMessageDelayed(UPDATE_TOAST, toastShowTime);
    }

    private void initNavigation() {
        // Three equal slots after two 51dp gaps. On a 1080px screen at density 3 that is (1080 -
        // 306) / 3 = 258px for each of the favorite, reply and head containers.
        menuOffset = (Utils.getScreenWidth() - Utils.dip2px(51 * 2)) / 3;
        favoriteContaienr = findViewById(R.id.favorite_container);
        favoriteImg = (ImageView) findViewById(R.id.favorite_img);
        favoriteCount = (TextView) findViewById(R.id.favorite);
        ViewGroup.LayoutParams layoutParams = favoriteContaienr.getLayoutParams();
        layoutParams.width = menuOffset;
        favoriteContaienr.setLayoutParams(layoutParams);

        replyContainer = findViewById(R.id.reply_container);
        replyCount = (TextView) findViewById(R.id.reply);
        layoutParams = replyContainer.getLayoutParams();
        layoutParams.width = menuOffset;
        replyContainer.setLayoutParams(layoutParams);


        navigation = findViewById(R.id.navi);
        naviOutBg = findViewById(R.id.navi_out_bg);
        naviHeadContainer = findViewById(R.id.navi_head_container);
        naviHeadContainer.setOnClickListener(this);
        ViewGroup.LayoutParams layoutParams1 = naviHeadContainer.getLayoutParams();
        layoutParams1.width = menuOffset;
        naviHeadContainer.setLayoutParams(layoutParams1);
        naviHeadImg = (ImageView) findViewById(R.id.navi_head_img);
        naviDownload = (ImageView) findViewById(R.id.navi_download);
        naviHeadText = (TextView) findViewById(R.id.navi_head_text);
    }

    /**
     * Debounce: drops any pending check, records the current scroller position, and compares it
     * again 50ms later in the handler.
     */
    public void sendUpdateUserInfo() {
        myHandler.removeMessages(UPDATE_USER_INFO_MSG);
        Message message = Message.obtain();
        message.what = UPDATE_USER_INFO_MSG;
        message.arg1 = scroller.getScrollY();
        myHandler.sendMessageDelayed(message, 50);
    }

    private void resetMenuUserInfo() {
        // The status bar is re-evaluated every time the navigation settles.
        shouldShowStatusBar();

        // For the author or in the debug mode, the head slot becomes a long-image button ("长图")
        // once the scroller leaves the top, and returns to the avatar with "详情" at the top. The
        // slide animations below are skipped in that case.
        if (isSelf || shouldShowBuildPicButtonInDebugVersion) {
            if (scroller.getScrollY() > 0) {
                isBuildPicShowing = true;
                if (naviHeadImg.getVisibility() != View.INVISIBLE) {
                    naviHeadImg.setVisibility(View.INVISIBLE);
                }
                if (naviDownload.getVisibility() != View.VISIBLE) {
                    naviDownload.setVisibility(View.VISIBLE);
                }
                naviHeadText.setText("长图");
            } else {
                isBuildPicShowing = false;
                if (naviHeadImg.getVisibility() != View.VISIBLE) {
                    naviHeadImg.setVisibility(View.VISIBLE);
                }
                if (naviDownload.getVisibility() != View.GONE) {
                    naviDownload.setVisibility(View.GONE);
                }
                naviHeadText.setText("详情");
            }
            return;
        }

        // For readers, leaving the top slides the head up by animOffset and shifts favorite and
        // reply right by menuOffset/3 and 2*menuOffset/3. With menuOffset 258 the shifts are 86px
        // and 172px.
        if (scroller.getScrollY() > 0) {
            // Starts only from the resting position and only when the slide-away animation is not
            // already running.
            if (naviHeadContainer.getTranslationY() == 0 && !isShowing) {
                if (article != null) {
                    GAUtils.onScreen("/items/" + article.articleId + "/info");
                }
                // The previous set is kept in the view tag. Removing its listeners before ending
                // it stops its end callback from resetting isShowing or isHiding for the new
                // animation.
                if (naviHeadContainer.getTag() != null) {
                    AnimatorSet tag = (AnimatorSet) naviHeadContainer.getTag();
                    tag.removeAllListeners();
                    tag.end();
                }
                naviHeadContainer.clearAnimation();
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(naviHeadContainer,
                        "translationY", naviHeadContainer.getTranslationY(), -animOffset)
                        .setDuration(200);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        isShowing = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isShowing = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(favoriteContaienr,
                        "translationX", favoriteContaienr.getTranslationX(), menuOffset / 3)
                        .setDuration(200);
                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(replyContainer,
                        "translationX", replyContainer.getTranslationX(), menuOffset * 2 / 3)
                        .setDuration(200);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(objectAnimator).with(objectAnimator1).with(objectAnimator2);
                naviHeadContainer.setTag(animatorSet);
                animatorSet.start();
            }
        } else {
            // Back at the top, everything slides back to zero translation, guarded the same way by
            // isHiding.
            if (naviHeadContainer.getTranslationY() != 0 && !isHiding) {
                if (naviHeadContainer.getTag() != null) {
                    AnimatorSet tag = (AnimatorSet) naviHeadContainer.getTag();
                    tag.removeAllListeners();
                    tag.end();
                }
                naviHeadContainer.clearAnimation();
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(naviHeadContainer,
                        "translationY", naviHeadContainer.getTranslationY(), 0).setDuration(200);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        isHiding = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isHiding = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(favoriteContaienr,
                        "translationX", favoriteContaienr.getTranslationX(), 0).setDuration(200);
                ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(replyContainer,
                        "translationX", replyContainer.getTranslationX(), 0).setDuration(200);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(objectAnimator).with(objectAnimator1).with(objectAnimator2);
                naviHeadContainer.setTag(animatorSet);
                animatorSet.start();
            }
        }
    }

    public static void startActivity(Activity activity, String url) {
        // Opens the page in normal mode without the debug long-image button.
        startActivity(activity, url, false);
    }

    public static void startActivity(Activity activity, String url, boolean type) {
        Intent intent = new Intent(activity, ModelWebViewActivity.class);
        // The URL is decorated before it is stored, so init uses it unchanged.
        String dealUrl = dealUrl(url);
        intent.putExtra("url", dealUrl);
        intent.putExtra("type", false);
        String GAPath = "/items/";
        if (!TextUtils.isEmpty(dealUrl)) {
            // The analytics path is the segment after "/a/" up to the last "?" or the end. For
            // example ".../a/abc?customerId=c" gives "/items/abc"; URLs without "/a/" log just
            // "/items/".
            if (dealUrl.indexOf("/a/") != -1) {
                String substring = dealUrl.substring(dealUrl.indexOf("/a/") + 3, dealUrl.lastIndexOf("?") == -1 ? dealUrl.length() :
                        dealUrl.lastIndexOf("?"));
                GAPath += substring;
            }
        }
        GAUtils.onScreen(GAPath);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_anim_right_to_current, R.anim.activity_anim_current_to_left_half);
    }

    /**
     * Appends customerId, token and av=native as query parameters, using "?" for the first and "&"
     * after that. For example ".../a/abc" with customerId "c" and token "t" becomes
     * ".../a/abc?customerId=c&token=t&av=native". Parameters with an empty stored value are left
     * out, and an empty or null URL is returned unchanged.
     */
    private static String dealUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            String customerId = SharedPreferenceUtil.getInstance().getString("customerId", "");
            if (!TextUtils.isEmpty(customerId)) {
                if (url.contains("?")) {
                    url += "&" + "customerId=" + customerId;
                } else {
                    url += "?" + "customerId=" + customerId;
                }
            }
            String token = SharedPreferenceUtil.getInstance().getString("token", "");
            if (!TextUtils.isEmpty(token)) {
                if (url.contains("?")) {
                    url += "&" + "token=" + token;
                } else {
                    url += "?" + "token=" + token;
                }
            }

            //添加av=native，标记页面由原生打开
            if (url.contains("?")) {
                url += "&av=native";
            } else {
                url += "?av=native";
            }

        }
        return url;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_anim_left_half_to_current, R.anim.activity_anim_current_to_right);
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost overlay first: the user pop, then the share dialog, the pay
        // dialog and the self dialog. One press closes one overlay.
        if (userInfoPop != null && userInfoPop.isShowing()) {
            userInfoPop.dismiss();
            return;
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            return;
        }

        if (payDialog != null && payDialog.isShowing()) {
            payDialog.dismiss();
            return;
        }

        if (selfDialog != null && selfDialog.isShowing()) {
            selfDialog.dismiss();
            return;
        }

        // With no overlay open, the page is asked whether its image viewer is showing; the
        // activity finishes either from the bridge reply or from the BACK fallback.
        isPicPoped();
    }

    @Override
    public void onClick(View v) {
        // Glide loads below use the application context, so their lifetime is not tied to this
        // activity.
        Context appCtx = getApplicationContext();
        switch (v.getId()) {
            case R.id.back: {
                onBackPressed();
            }
            break;
            case R.id.ori_cre: {
                if (toast != null) {
                    onToastShow();
                    toast.setToastText("文章版权归作者所有，转载请与作者联系获取授权");
                    toast.setImageRes(R.drawable.svg_icon_correct_right);
                    toast.show();
                }
            }
            break;
            case R.id.cancel:
            case R.id.cancel_container: {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    return;
                }
            }
            break;
            case R.id.private_container: {
                //私密文章
                HttpUtils.getInstance().post(new ArticlePrivateRequest(this, article.articleId, article.condition == 0));
            }
            break;
            case R.id.edit_container: {
                if (article != null) {
                    GAUtils.onEvent("content", "edit", article.articleId, 0L,
                            false);
                    ModelActivity.startActivity(this, article);
                }
            }
            break;
            case R.id.delete_container: {
                //删除文章
                HttpUtils.getInstance().post(new DeleteArticleRequest(this, article.articleId));
            }
            break;
            case R.id.favorite_img: {
                if (Utils.isUserLogined()) {
                    // Toggles the favorite: isFavorite 0 sends an add. The success callback posts
                    // FavoriteChangeEvent, which this activity also receives to redraw the heart.
                    HttpUtils.getInstance().post(new AddFavoriteRequest
                            (this, article.articleId, article.isFavorite == 0, 0, null));
                } else {
                    LogInActivity.startActivity(this);
                }
            }
            break;
            case R.id.head_img:
            case R.id.name: {
                //用户详情
                if (article != null && !TextUtils.isEmpty(article.customerId)) {
                    UserDetailActivity.startActivity(this, article.customerId);
                }
            }
            break;
            case R.id.loading_container: {
                if (Utils.isUserLogined()) {
                    // Follow button: dims the container, hides the add icon and spins the loading
                    // view without end. The animator is stored in the view tag so that
                    // changeConcernStatus can stop it and restore the button when the request
                    // returns.
                    v.setAlpha(0.5f);
                    LogUtil.e("onClick===setAlpha=" + 0.5);
                    View loading = findViewById(R.id.loading);
                    if (loading != null) {
                        if (loading.getVisibility() == View.GONE) {
                            loading.setVisibility(View.VISIBLE);
                        }
                        loading.clearAnimation();
                        View viewById = findViewById(R.id.add_attention);
                        if (viewById != null && viewById.getVisibility() != View.GONE) {
                            viewById.setVisibility(View.GONE);
                        }
                        ObjectAnimator animator = ObjectAnimator.ofFloat(new Rotation(loading),
                                "rotation", 0, 360).setDuration(800);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.setRepeatCount(ObjectAnimator.INFINITE);
                        animator.start();
                        loading.setTag(animator);
                    }

                    if (article != null) {
                        // isFavoriteUser 0 sends a follow, anything else an unfollow.
                        HttpUtils.getInstance().post(new AddConcernRequest(this,
                                article.customerId, article.isFavoriteUser == 0));
                    }
                } else {
                    LogInActivity.startActivity(this);
                }
            }
            break;
            case R.id.reply:
            case R.id.reply_img: {
                AddCommentActivity.startActivity(this, article);
            }
            break;
            case R.id.tip_users: {
                if (article == null) {
                    return;
                }
                if (isSelf) {
                    PayTipsByArticleActivity.startActivity(this, article.articleId);
                } else {
                    //打赏详情
                    PayTipDetailActivity.startActivity(this, article);
                }
            }
            break;
            case R.id.navi_head_container: {
                // When the head slot shows the long-image button, a tap builds the image instead
                // of toggling the user pop.
                if (isBuildPicShowing) {
                    buildPic();
                    return;
                }
                if (shouldShowBuildPicButtonInDebugVersion && scroller.getScrollY() > 0) {
                    buildPic();
                    return;
                }
                if (userInfoPop != null) {
                    LogUtil.e(userInfoPop.isShowing() + "===============");
                    if (userInfoPop.isShowing()) {
                        userInfoPop.dismiss();
                    } else {

                        // The gray background behind the head is cleared by the pop's dismiss
                        // listener.
                        naviOutBg.setBackgroundResource(R.drawable.shape_round_corner_bg_gray);
                        userInfoPop.show();
                    }
                }
            }
            break;
            case R.id.pay: {
                goToPayTip();
            }
            break;
            case R.id.more: {
                if (article == null) {
                    return;
                }
                GAUtils.onScreen("/items/" + article.getArticleId() + "/share");
                // The author sees the self dialog, which has author actions; other readers see the
                // share dialog.
                if (isSelf) {
                    if (selfDialog != null) {
                        selfDialog.show();
                    }
                } else {
                    dialog.show();
                }
            }
            break;
            case R.id.wechat: {
                // The share picture falls back from coverUrl to illustration to headImgUrl. With
                // none, a text-only share is sent with the share URL, title and description.
                String coverUrl = article.coverUrl;
                if (TextUtils.isEmpty(coverUrl)) {
                    coverUrl = article.illustration;
                }
                if (TextUtils.isEmpty(coverUrl)) {
                    coverUrl = article.headImgUrl;
                }
                if (TextUtils.isEmpty(coverUrl)) {
                    WeChatHelper.shareToWeChat(article.shareUrl, article.title, article.desc,
                            WeChatHelper.TYPE.TYPE_WECHAT, null);
                    return;
                }
                // The image is loaded as a square bitmap of screen width and passed to
                // GlideArticleShareLis, which performs the share of the given type.
                lis = new GlideArticleShareLis(this, article, screenWidth, screenWidth,
                        WeChatHelper.TYPE.TYPE_WECHAT);
                coverUrl = Utils.getTempImgUrl(coverUrl);
                Glide.with(appCtx).load(coverUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(screenWidth, screenWidth).into(lis);
            }
            break;
            case R.id.wechat_moment: {
                String coverUrl = article.coverUrl;
                if (TextUtils.isEmpty(coverUrl)) {
                    coverUrl = article.illustration;
                }
                if (TextUtils.isEmpty(coverUrl)) {
                    coverUrl = article.headImgUrl;
                }
                if (TextUtils.isEmpty(coverUrl)) {
                    WeChatHelper.shareToWeChat(article.shareUrl, article.title, article.desc,
                            WeChatHelper.TYPE.TYPE_MOMENT, null);
                    return;
                }
                lis = new GlideArticleShareLis(this, article, screenWidth, screenWidth,
                        WeChatHelper.TYPE.TYPE_MOMENT);
                coverUrl = Utils.getTempImgUrl(coverUrl);
                Glide.with(appCtx).load(coverUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(screenWidth, screenWidth).into(lis);

            }
            break;
            case R.id.weibo: {
                String coverUrl = article.coverUrl;
                if (TextUtils.isEmpty(coverUrl)) {
                    coverUrl = article.illustration;
                }
                if (TextUtils.isEmpty(coverUrl)) {
                    coverUrl = article.headImgUrl;
                }
                if (TextUtils.isEmpty(coverUrl)) {
                    WeiboHelper.getInstance().shareToWeibo(this, null, "「" + article.title + "」作者： " + article.nickname + " （分享自 @墨页 ） ", article.title, article.desc, article.detailUrl);
                    return;
                }
                coverUrl = Utils.getTempImgUrl(coverUrl);
                // This constructor takes no share type; it is the image path for the weibo share,
                // whose text-only fallback is just above.
                lis = new GlideArticleShareLis(this, article, screenWidth, screenWidth);
                Glide.with(appCtx).load(coverUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).override(screenWidth, screenWidth).into(lis);
            }
            break;
            case R.id.copy:
                if (article == null) {
                    return;
                }
                GAUtils.onShare(article.shareUrl, 8);
                ClipboardManager myClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the share URL and confirms with a top toast.
                myClipboard.setText(article.shareUrl);
                onToastShow();
                toast.setToastText("已复制到粘贴板");
                toast.setImageRes(R.drawable.svg_icon_correct_right);
                toast.show();
                break;
            case R.id.share:
                if (article == null) {
                    return;
                }
                GAUtils.onShare("#墨页 「" + article.title + "」作者：" + article.nickname + ". " + article.linkCopy, 10);
                // Hands a text made from title, nickname and link to the system share chooser.
                Intent intent1 = new Intent(Intent.ACTION_SEND);
                intent1.setType("text/plain");
                intent1.putExtra(Intent.EXTRA_SUBJECT, "墨页");
                intent1.putExtra(Intent.EXTRA_TEXT, "#墨页 「" + article.title + "」作者：" + article.nickname + ". " + article.linkCopy);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(intent1, "share"));
                break;
            default: {

            }
        }
    }

    private void buildPic() {
        if (article == null) {
            return;
        }
        startBuildAnim();
        GAUtils.onEvent("feed", "generate", article.articleId, 0L, false);
        // Content height is in page units, so it is multiplied by the scale to get view pixels;
        // 2000 at scale 2.625 gives 5250.
        int height = (int) (webView.getContentHeight() * webView.getScale());
        int width = webView.getWidth();
        boolean horizontal = "0a071e3a-9060-490f-86e7-d82c85012907".equals(article.templateId);
        // A page wider than the view by more than 5px, or the fixed template id, switches to a
        // horizontal capture of the full page width.
        if (htmlWidth - width > 5 || horizontal) {
            width = htmlWidth;
            horizontal = true;
        }
        // The capture also uses qrCodeContainer, which onGetContentWidth creates. If that was
        // never built, BuildPic fails and reports through onError.
        DBUtils.getInstance().post(new BuildPic(this, webView, article.title, width, height,
                false, Bitmap.Config.ARGB_8888, horizontal, qrCodeContainer));

    }

    private void startBuildAnim() {
        // Without the spinner view only the dialog is shown.
        if (imgBuilding == null) {
            loadingDialog.show();
            return;
        }
        // Any earlier spin is ended before a new one is stored in the tag, so only one animator
        // drives the view.
        if (imgBuilding.getTag() != null) {
            ObjectAnimator objectAnimator = (ObjectAnimator) imgBuilding.getTag();
            objectAnimator.end();
        }
        item = new Rotation(imgBuilding);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(item, "rotation", 0, 360);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(800);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        imgBuilding.setTag(objectAnimator);
        objectAnimator.start();
        loadingDialog.show();
    }

    private void stopBuildAnim() {
        // Always dismisses the dialog, even when the spinner view is missing.
        loadingDialog.dismiss();
        if (imgBuilding == null) {
            return;
        }
        if (imgBuilding.getTag() != null) {
            ObjectAnimator objectAnimator = (ObjectAnimator) imgBuilding.getTag();
            objectAnimator.end();
            imgBuilding.clearAnimation();
        }
    }

    /**
     * The saved path is not used; the toast only confirms the save to the gallery.
     */
    private void onPicBuildSuccess(String name) {
        onToastShow();
        toast.setToastText("已保存图片至相册");
        toast.setImageRes(R.drawable.svg_icon_correct_right);
        toast.show();
    }

    private void goToPayTip() {
        // Tipping requires login. The author is sent to the list of tips received, everyone else
        // to the pay dialog.
        if (Utils.isUserLogined()) {
            if (article == null) {
                return;
            }

            if (isSelf) {
                PayTipsByArticleActivity.startActivity(this, article.articleId);
            } else {
                payDialog.show();
            }
        } else {
            LogInActivity.startActivity(this);
        }
    }

    private void initArticle() {
        if (article == null) {
            return;
        }

        // The navigation becomes visible at the end of this block, so this runs once per activity
        // even though the bridge may report the article more than once.
        if (navigation != null && navigation.getVisibility() != View.VISIBLE) {
            String id = SharedPreferenceUtil.getInstance().getString("customerId", "");
            // A missing stored customer id means the reader is never treated as the author.
            isSelf = !TextUtils.isEmpty(id) && id.equals(article.customerId);
            // Dialogs are built only here because selfDialog depends on isSelf.
            initDialog();
            doRequest();
            if (selfDialog != null) {
                selfDialog.setArticle(article);
            }

            payDialog.setArticle(article);
            userInfoPop.setArticle(article);
            if (userContainer.getVisibility() == View.GONE) {
                userContainer.setVisibility(View.VISIBLE);
            }
            changeConcernStatus();
            ((TextView) findViewById(R.id.time)).setText(new SimpleDateFormat("yyyy/MM/dd").format(article.firstPublicTime));
            ((TextView) findViewById(R.id.inner_read_count)).setText(article.readCount == 0 ?
                    "" : Utils.getCount(article.readCount) + " 阅读");
            more = (ImageView) findViewById(R.id.more);
            more.setOnClickListener(this);

            if (isSelf || shouldShowBuildPicButtonInDebugVersion) {
                naviDownload.setImageResource(R.drawable.svg_icon_download);
            }
            if (isSelf) {
                payText.setText("查看赞赏记录");
                more.setImageResource(R.drawable.svg_light_more);
            } else {
                payText.setText("请作者喝咖啡");
                more.setImageResource(R.drawable.svg_share_right_top);
            }
            if (!TextUtils.isEmpty(article.headImgUrl)) {
                ImageUtils.loadImg(article.headImgUrl, (ImageView) findViewById(R.id.head_img));
                ImageUtils.loadImg(article.headImgUrl, naviHeadImg);
            }
            naviHeadText.setText("详情");
            ((TextView) findViewById(R.id.name)).setText(TextUtils.isEmpty(article.nickname) ?
                    "" : article.nickname);

            if (article.origin == 1) {
                View oriCre = findViewById(R.id.ori_cre);
                oriCre.setVisibility(View.VISIBLE);
                oriCre.setOnClickListener(this);
            } else {
                findViewById(R.id.ori_cre).setVisibility(View.GONE);
            }
            tagsView.setTags(article.categorys);
            if (navigation.getVisibility() != View.VISIBLE) {
                navigation.setVisibility(View.VISIBLE);
            }

            if (article.isFavorite == 1) {
                favoriteImg.setImageDrawable(getResources().getDrawable(R.drawable
                        .svg_light_heart_red));
            } else {
                favoriteImg.setImageDrawable(getResources().getDrawable(R.drawable
                        .svg_light_heart_gray));
            }
            // Counts of zero show as empty text; others are formatted by Utils.getCount.
            favoriteCount.setText(article.favoriteCount == 0 ? "" : "" + Utils.getCount(article.favoriteCount));
            replyCount.setText(article.commentCount == 0 ? "" : "" + Utils.getCount(article.commentCount));
            favoriteImg.setOnClickListener(this);
            findViewById(R.id.reply_img).setOnClickListener(this);
            replyCount.setOnClickListener(this);
        }
    }

    /**
     * Puts the follow button back into its resting state after any request or event. The author
     * never sees it. For others it clears the dimming, stops and resets the spinner started in
     * onClick, and shows the add or added icon from article.isFavoriteUser.
     */
    private void changeConcernStatus() {
        View container = findViewById(R.id.loading_container);
        if (container == null) {
            return;
        }
        if (isSelf) {
            if (container.getVisibility() != View.GONE) {
                container.setVisibility(View.GONE);
            }
            return;
        }
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        //重置状态
        View viewById2 = findViewById(R.id.loading_container);
        if (viewById2 != null && viewById2.getAlpha() != 1) {
            viewById2.setAlpha(1);
        }
        View loading = findViewById(R.id.loading);
        if (loading != null) {
            if (loading.getVisibility() == View.VISIBLE) {
                loading.setVisibility(View.GONE);
            }
            loading.clearAnimation();
            ObjectAnimator tag = (ObjectAnimator) loading.getTag();
            if (tag != null) {
                tag.end();
            }
            if (loading.getRotation() != 0) {
                loading.setRotation(0);
            }
        }

        ImageView imgView = (ImageView) findViewById(R.id.add_attention);
        if (imgView.getVisibility() != View.VISIBLE) {
            imgView.setVisibility(View.VISIBLE);
        }

        ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
        // The icon is stretched to the screen width minus 120dp on each side.
        layoutParams.width = Utils.getScreenWidth() - Utils.dip2px(120) * 2;
        imgView.setLayoutParams(layoutParams);
        if (imgView == null) {
            return;
        }
        if (article.isFavoriteUser == 0) {
            imgView.setBackgroundResource(R.drawable.svg_friend_add);
        } else {
            imgView.setBackgroundResource(R.drawable.svg_friend_added);
        }
    }

    @Override
    public void onAddFavoriteSuccess(String articleId, int position, View view, AddFavoriteResponse response) {
        // The local article is updated before the event is posted, and this activity's own
        // FavoriteChangeEvent handler then redraws the heart and count.
        article.isFavorite = response.data.isFavorite;
        article.favoriteCount = response.data.favoriteCount;
        EventBus.getDefault().post(new FavoriteChangeEvent(article));
    }

    @Subscribe
    public void onEvent(AddCommentSuccessEvent event) {
        if (event == null || event.article == null || article == null) {
            return;
        }
        // Only events for the article on screen change the reply count.
        if (article.articleId.equals(event.article.articleId)) {
            article.commentCount = event.article.commentCount;
            replyCount.setText(article.commentCount == 0 ? "" : Utils.getCount(article.commentCount));
        }
    }

    @Subscribe
    public void onEvent(FavoriteChangeEvent event) {
        if (event == null || event.article == null) {
            return;
        }
        // Events from other screens about the same article keep the heart and count in step; this
        // also handles this activity's own post from onAddFavoriteSuccess.
        if (article.articleId.equals(event.article.articleId)) {
            article.favoriteCount = event.article.favoriteCount;
            article.isFavorite = event.article.isFavorite;
            favoriteImg.setImageDrawable(getResources().getDrawable(1 == article.isFavorite ?
                    R.drawable.svg_light_heart_red : R.drawable.svg_light_heart_gray));
            favoriteCount.setText(article.favoriteCount == 0 ? "" : Utils.getCount(article.favoriteCount));
        }
    }

    @Override
    public void onAddFavoriteError(String msg) {
        changeConcernStatus();
    }

    public void setArticle(Article article) {
        this.article = article;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding and clearing every message type ensures that no delayed finish or scroll
        // update reaches a destroyed activity.
        unBindChromeService();
        myHandler.removeMessages(BACK);
        myHandler.removeMessages(UPDATE_USER_INFO_MSG);
        myHandler.removeMessages(UPDATE_MSG);
        myHandler.removeMessages(UPDATE_TOAST);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called when the page opens its image viewer. It hides the native panels, gives the WebView
     * the full screen height and hides the status bar; isPicPoped suspends scroll handling until
     * onDismiss.
     */
    private void onPicPop() {
        isPicPoped = true;
        if (View.GONE != userContainer.getVisibility()) {
            userContainer.setVisibility(View.GONE);
        }

        //重置web view高度
        ViewGroup.LayoutParams layoutParams3 = webView.getLayoutParams();
        layoutParams3.height = Utils.getScreenHeight();
        webView.setLayoutParams(layoutParams3);

        if (View.GONE != navigation.getVisibility()) {
            navigation.setVisibility(View.GONE);
        }
        dismissStatusBar();
    }

    public boolean getPicPopStatus() {
        return isPicPoped;
    }

    private void isPicPoped() {
        // The BACK fallback is posted before the page is asked. If the page script never answers,
        // the activity still finishes after 100ms; if it answers, isPoped removes the fallback.
        myHandler.sendEmptyMessageDelayed(BACK, 100);
        webView.loadUrl("javascript:window.android.isPoped(window.PicBoxShow());");
    }

    /**
     * Asks the page to close its viewer; the native layout is restored when the page calls the
     * onDismiss bridge.
     */
    private void dismissPicPop() {
        isPicPoped = false;
        webView.loadUrl("javascript:window.PicBoxClose();");
    }

    /**
     * Reverses onPicPop: shows the panels again, restores the WebView height above the bottom bar,
     * shows the scroller's navigation and re-evaluates the status bar.
     */
    private void onDismiss() {
        isPicPoped = false;
        if (userContainer.getVisibility() != View.VISIBLE) {
            userContainer.setVisibility(View.VISIBLE);
        }

        //重置web view高度
        ViewGroup.LayoutParams layoutParams3 = webView.getLayoutParams();
        layoutParams3.height = Utils.getScreenHeight() - Utils.dip2px(50);
        webView.setLayoutParams(layoutParams3);
        scroller.showNavi(true);
        if (navigation.getVisibility() != View.VISIBLE) {
            navigation.setVisibility(View.VISIBLE);
        }
        shouldShowStatusBar();
    }

    private synchronized void onGetContentWidth(int html) {
        // For example, a scrollWidth of 800 at scale 2.625 gives 2100, which exceeds a 1080px view
        // by more than 5, so the horizontal layout is chosen.
        htmlWidth = (int) (html * webView.getScale());
        int viewWidth = webView.getWidth();
        // The QR panel is built only once, on the first report after the article is known; later
        // width reports just refresh htmlWidth.
        if (qrCodeContainer == null) {
            if (article == null) {
                return;
            }
            boolean horizontal = "0a071e3a-9060-490f-86e7-d82c85012907".equals(article.templateId);
            if (htmlWidth - viewWidth > 5 || horizontal) {
                // Horizontal pages get a narrow panel as tall as the WebView, which BuildPic
                // places to the left of the page image.
                qrCodeContainer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout
                        .layout_model_capture_view_horizontal, webInfoContainer, false);
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams
                        (horiWidth, webView.getHeight());
                qrCodeContainer.setLayoutParams(linearLayoutParams);
            } else {
                // Vertical pages get a panel as wide as the view with a QR code, the author's
                // avatar and the logged-in user's name and signature; BuildPic places it under the
                // page image.
                qrCodeContainer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout
                        .layout_model_capture_view_vertical, webInfoContainer, false);
                ImageView img = (ImageView) qrCodeContainer.findViewById(R.id.qr_code);
                img.setImageBitmap(QRCodeUtils.createQRImage("https://reader.example"));
                ImageView head = (ImageView) qrCodeContainer.findViewById(R.id.head_img);
                if (!TextUtils.isEmpty(article.headImgUrl)) {
                    ImageUtils.loadImg(article.headImgUrl, head);
                }
                User user = DBUtils.getInstance().getUser();
                if (user != null) {
                    ((TextView) qrCodeContainer.findViewById(R.id.name)).setText(TextUtils
                            .isEmpty(user.getNickname()) ? "" : user.getNickname());
                    ((TextView) qrCodeContainer.findViewById(R.id.sign)).setText(TextUtils
                            .isEmpty(user.sign) ? "" : user.sign);
                }
                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams
                        (viewWidth, verticalHeigth);
                qrCodeContainer.setLayoutParams(linearLayoutParams);
            }
            // Inserted first in the info container so it is laid out and measured before a capture
            // renders it.
            webInfoContainer.addView(qrCodeContainer, 0);
        }
        LogUtil.e("htmlWidth=" + htmlWidth + " webViewWidth=" + webView.getWidth());
    }

    private void openFile(File file) {
        // Returns without action for null or for a path that is not a regular file.
        if (file == null || !file.isFile()) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "image/*");
        startActivity(intent);
    }

    private static class GetShareDataInterface {
        /**
         * A weak reference keeps the WebView-held bridge from keeping the activity alive; every
         * callback checks it before use.
         */
        private WeakReference<ModelWebViewActivity> activityRef;
        private Handler handler;

        public GetShareDataInterface(ModelWebViewActivity activity) {
            activityRef = new WeakReference<>(activity);
            //JavaScript的调用不在主线程，通过handler切回主线程处理
            handler = new Handler(Looper.getMainLooper());
        }

        @JavascriptInterface
        public void onGetShareData(final String data) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            if (TextUtils.isEmpty(data)) {
                return;
            }
            // The template markup may surround the JSON with other text, so the slice runs from
            // the first "{" to the last "}". For example 'x{"data":{}}y' gives '{"data":{}}'.
            // Missing or reversed braces drop the call.
            int i = data.indexOf("{");
            int j = data.lastIndexOf("}");
            if (i < 0 || j < 0 || i >= j) {
                return;
            }
            String arg = data.substring(i, j + 1);
            try {
                final ArticleResponse articleResponse = JsonParser.GSON.fromJson(arg,
                        ArticleResponse.class);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef == null || activityRef.get() == null) {
                            return;
                        }
                        // The article is stored before initArticle runs, because initArticle reads
                        // the field.
                        activityRef.get().setArticle(articleResponse.data);
                        activityRef.get().initArticle();
                    }
                });
            } catch (Exception e) {
                LogUtil.e(e.getMessage() + ":" + arg);
            }
        }

        @JavascriptInterface
        public void onGetImage(final String imgUrl) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (activityRef == null || activityRef.get() == null) {
                        return;
                    }
                    activityRef.get().onGetImage(imgUrl);
                }
            });
        }

        @JavascriptInterface
        public void openImage(final String imgUrl) {
            if (handler == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (activityRef == null || activityRef.get() == null) {
                        return;
                    }
                    activityRef.get().onImgOpen(imgUrl);
                }
            });

        }

        @JavascriptInterface
        public void getContentWidth(final int html) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef == null || activityRef.get() == null) {
                            return;
                        }
                        activityRef.get().onGetContentWidth(html);
                    }
                });
            }
        }

        @JavascriptInterface
        public void onDismiss() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef == null || activityRef.get() == null) {
                            return;
                        }
                        activityRef.get().onDismiss();
                    }
                });
            }
        }

        @JavascriptInterface
        public void onPop() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef == null || activityRef.get() == null) {
                            return;
                        }
                        activityRef.get().onPicPop();
                    }
                });
            }
        }

        @JavascriptInterface
        public void isPoped(final boolean isPoped) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (activityRef == null || activityRef.get() == null) {
                        return;
                    }
                    activityRef.get().myHandler.removeMessages(BACK);
                    if (isPoped) {
                        activityRef.get().dismissPicPop();
                        return;
                    }
                    activityRef.get().finish();
                }
            });
        }
    }

    /**
     * Captures the WebView and QR panel into one JPEG, saves it to a Screenshots folder and
     * registers it with the media store. Results go to the activity's stopBuildAnim,
     * onPicBuildSuccess or onError through weak references.
     */
    private static class BuildPic extends BaseDBRequest<String> {

        private WeakReference<ModelWebViewActivity> activityRef;
        private String preName;
        private int width;
        private int height;
        private boolean scroll;
        private Bitmap.Config config;
        private boolean isHorizontal;
        private File file;
        private WeakReference<View> viewRef;
        private WeakReference<View> qrRef;

        private MediaScannerConnection msc;


        public BuildPic(ModelWebViewActivity activity, View view, String preName, int width,
                        int height, boolean scroll, Bitmap.Config config, boolean isHorizontal
                , View qr) {
            super();
            viewRef = new WeakReference<>(view);
            activityRef = new WeakReference<>(activity);
            qrRef = new WeakReference<>(qr);
            this.isHorizontal = isHorizontal;
            this.preName = preName;
            this.width = width;
            this.height = height;
            this.scroll = scroll;
            this.config = config;
        }

        /**
         * Joins two bitmaps on a white background. Horizontal sums the widths and takes the taller
         * height; vertical keeps the first width and sums the heights. For example, a 270x1920
         * panel beside a 2100x1920 page gives 2370x1920.
         */
        private Bitmap add2Bitmap(Bitmap first, Bitmap second, boolean isHorizontal) {
            int width = 0;
            int height = 0;
            if (isHorizontal) {
                width = first.getWidth() + second.getWidth();
                height = Math.max(first.getHeight(), second.getHeight());
            } else {
                width = first.getWidth();
                height = first.getHeight() + second.getHeight();
            }
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            result.eraseColor(Color.WHITE);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            int count = canvas.save();
            if (isHorizontal) {
                canvas.drawBitmap(first, 0, 0, paint);
                canvas.drawBitmap(second, first.getWidth(), 0, paint);
            } else {
                canvas.drawBitmap(first, 0, 0, paint);
                canvas.drawBitmap(second, 0, first.getHeight(), paint);
            }
            canvas.restoreToCount(count);
            return result;
        }

        @Override
        protected String init() {
            try {
                // If the WebView is already gone nothing is rendered, and the method returns an
                // empty path as a success.
                if (viewRef != null && viewRef.get() != null) {
                    Bitmap webBitmap = Utils.viewToBitmap(viewRef.get(), width, height, scroll,
                            config);
                    Bitmap qrBitmap = Utils.viewToBitmap(qrRef.get(), qrRef.get()
                            .getLayoutParams().width, qrRef.get().getLayoutParams().height, false,
                            config);
                    Bitmap result;
                    // Horizontal places the QR panel on the left; vertical places it under the
                    // page.
                    if (isHorizontal) {
                        result = add2Bitmap(qrBitmap, webBitmap, isHorizontal);
                    } else {
                        result = add2Bitmap(webBitmap, qrBitmap, isHorizontal);
                    }
                    String path = Environment.getExternalStoragePublicDirectory(Environment
                            .DIRECTORY_DCIM).getAbsolutePath();
                    file = new File(path, "Screenshots");
                    // The folder is DCIM/Screenshots if it exists, else Pictures/Screenshots if
                    // that exists, else DCIM/Screenshots is created.
                    if (!file.exists()) {
                        path = Environment.getExternalStoragePublicDirectory(Environment
                                .DIRECTORY_PICTURES).getAbsolutePath();
                        file = new File(path, "Screenshots");
                        if (!file.exists()) {
                            path = Environment.getExternalStoragePublicDirectory(Environment
                                    .DIRECTORY_DCIM).getAbsolutePath();
                            file = new File(path, "Screenshots");
                            file.mkdirs();
                        }
                    }
                    // The name is the title, an underscore and the current milliseconds; an empty
                    // title leaves only the timestamp, e.g. "1700000000000.jpg".
                    file = new File(file.getAbsolutePath(), (TextUtils.isEmpty(preName) ? "" :
                            preName + "_") + String.valueOf(System.currentTimeMillis()) + ".jpg");

                    if (!file.exists()) {
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    ImageUtils.bitmapToFile(file.getAbsolutePath(), result);
                    final File hitFile = file;
                    try {
                        // Insertion and scanning are kept in their own try, so a media store
                        // failure still counts as a saved file.
                        MediaStore.Images.Media.insertImage(BaseApplication.getInstance()
                                        .getContentResolver(),
                                file.getAbsolutePath(), file.getName(), null);
                        // The scanner connects asynchronously: once connected it scans the file,
                        // and it disconnects when the scan completes.
                        msc = new MediaScannerConnection(BaseApplication.getInstance(),
                                new MediaScannerConnection.MediaScannerConnectionClient() {
                                    @Override
                                    public void onMediaScannerConnected() {
                                        msc.scanFile(hitFile.getAbsolutePath(), "image/*");
                                    }

                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        msc.disconnect();
                                    }
                                });
                        msc.connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogUtil.e(file.getAbsolutePath() + "---");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in rendering or writing is reported as an error, which stops the
                // spinner and shows a failure toast.
                postError("ERROR");
            }
            return file == null ? "" : file.getAbsolutePath();
        }

        @Override
        protected void onSuccess(String name) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().stopBuildAnim();
                activityRef.get().onPicBuildSuccess(name);
            }
        }

        @Override
        protected void onError(String error) {
            if (activityRef != null && activityRef.get() != null) {
                activityRef.get().stopBuildAnim();
            }
            ToastUtils.showShort("图片生成失败，请稍后再试");
        }
    }

    @Override
    public void onArticleDeleteSuccess(String articleId) {
        finish();
    }

    @Override
    public void onArticleDeleteError(String msg) {
        onToastShow();
        toast.setToastText("文章删除失败");
        toast.setImageRes(R.drawable.svg_icon_incrrect_red_bg);
        toast.show();
    }

    @Override
    public void onAddConcernSuccess(String customerId, AddConcernResponse response) {
        // The event also reaches this activity's own subscriber, which updates
        // article.isFavoriteUser and the button.
        EventBus.getDefault().post(new UserConcernChangedEvent(customerId, response.data
                .isFavorite));
    }

    @Subscribe
    public void onEvent(UserConcernChangedEvent event) {
        if (userInfoPop != null) {
            userInfoPop.setFavoriteStatus(event.isFavorite);
        }
        if (article == null) {
            return;
        }
        article.isFavoriteUser = event.isFavorite;
        changeConcernStatus();
    }

    @Override
    public void onAddConcernError(String customerId, String error) {
        if (userInfoPop != null) {
            // On failure the pop and button are redrawn from the unchanged article state, which
            // undoes the spinner from onClick.
            userInfoPop.setFavoriteStatus(article.isFavoriteUser);
        }
        changeConcernStatus();
    }

    @Override
    public void onArticlePrivateSuccess(String articleId, boolean condition) {
        // Stores the new privacy state and hands the article back to the self dialog so its toggle
        // label matches.
        article.condition = condition ? 1 : 0;
        if (selfDialog != null) {
            selfDialog.setArticle(article);
        }
    }

    @Override
    public void onArticlePrivateError(String msg) {
    }

    @Override
    public void onGetArticlePayTipsSuccess(ArticlePayTipsResponse data) {
        if (data == null || data.data == null || data.data.article == null) {
            userImgs.setData(null);
            return;
        }
        // Avatars are deduplicated by nickname, keeping the first row, while the count text uses
        // every row. Rows A, B, A give a count of 3 and avatars A and B. An empty list leaves the
        // previous count text unchanged.
        ArrayList<PayInfo> dataSource = new ArrayList<>();
        ArrayList<String> nicknames = new ArrayList<>();
        if (data.data.article.rows != null) {
            int size = data.data.article.rows.size();
            if (size != 0) {
                String text = getString(R.string.pay_info, size);
                payInfo.setText(text);
                userInfoPop.setPayTips(text);
            }
            for (int i = 0; i < size; i++) {
                PayInfo payInfo = data.data.article.rows.get(i);
                if (nicknames.contains(payInfo.nickname)) {
                    continue;
                }
                nicknames.add(payInfo.nickname);
                dataSource.add(payInfo);
            }
        }
        userImgs.setData(dataSource);
    }

    @Override
    public void onGetArticlePayTipsError(String msg) {
        userImgs.setData(null);
    }

    @Override
    public void onGetRelatedArticleSuccess(RelatedArticlesResponse data) {
        if (data == null || data.data == null) {
            moreArticles.setData(null);
            return;
        }
        moreArticles.setData(data.data.rows);
    }

    @Override
    public void onGetRelatedArticleError(String msg) {
        moreArticles.setData(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results of a payment started in onGetPayCodeSuccess are handled; onToastShow first
        // keeps the status bar up for the toast shown at the end.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            onToastShow();
            if (resultCode == Activity.RESULT_OK) {
                String msg = "";
                switch (data.getExtras().getString("pay_result")) {
                    case "fail": {
                        // For fail, cancel and invalid results, the soft keyboard reopens if the
                        // user typed the amount, so they can retry.
                        if (isInputByUser) {
                            payDialog.showSoft();
                        }
                        msg = "赞赏失败";
                        toast.setToastText(msg);
                        toast.setImageRes(R.drawable.svg_icon_incrrect_red_bg);
                    }
                    break;
                    case "cancel": {
                        if (isInputByUser) {
                            payDialog.showSoft();
                        }
                        msg = "赞赏取消";
                        toast.setToastText(msg);
                        toast.setImageRes(R.drawable.svg_icon_warning);
                    }
                    break;
                    case "invalid": {
                        if (isInputByUser) {
                            payDialog.showSoft();
                        }
                        msg = "赞赏失败，请确认是否安装";
                        // payType 1 selects the first client name; any other value selects the
                        // second.
                        msg += (payType == 1 ? "微信客户端" : "支付宝客户端");
                        toast.setToastText(msg);
                        toast.setImageRes(R.drawable.svg_icon_warning);
                    }
                    break;
                    default: {
                        // Any other pay_result string is treated as success and closes the pay
                        // dialog.
                        msg = "赞赏成功";
                        toast.setToastText(msg);
                        toast.setImageRes(R.drawable.svg_icon_correct_right);
                        payDialog.dismiss();
                    }
                    break;
                }
                LogUtil.e("errorMsg=" + data.getExtras().getString("error_msg") + " extraMsg=" + data.getExtras().getString("extra_msg"));
            } else {
                // A non-OK result code counts as cancelled, whatever the extras say.
                toast.setToastText("赞赏取消");
                toast.setImageRes(R.drawable.svg_icon_warning);
            }
            toast.show();
        }
    }

    @Override
    public void onPayClick(int type, boolean isInputByUser, int money) {
        // These are saved for onActivityResult; the request's charge comes back in
        // onGetPayCodeSuccess or onGetPayCodeError.
        this.isInputByUser = isInputByUser;
        payType = type;
        if (article != null) {
            HttpUtils.getInstance().post(new GetPayCodeRequest(this, article.customerId, article
                    .articleId, type, money));
        }

    }

    @Override
    public void resetPopStatus() {
        isInputByUser = false;
    }

    @Override
    public void onGetPayCodeSuccess(String charge) {
        // Starts the payment flow, whose outcome returns through onActivityResult with
        // REQUEST_CODE_PAYMENT.
        Pingpp.createPayment(this, charge);
    }

    @Override
    public void onGetPayCodeError(String error) {
        onToastShow();
        toast.setToastText(error);
        toast.setImageRes(R.drawable.svg_icon_incrrect_red_bg);
        toast.show();
    }

    private void bindChromeService() {
        //chrome client
        if (mClient != null) {
            return;
        }
        if (TextUtils.isEmpty(mPackageNameToBind)) {
            mPackageNameToBind = CustomTabsHelper.getPackageNameToUse(this);
            if (mPackageNameToBind == null) {
                return;
            }
        }
        mConnection = new ChromeServiceConnection(this);
        // The return value only says whether binding started; mClient is set later in
        // onServiceConnected.
        isChromeClientTabsUsable = CustomTabsClient.bindCustomTabsService(this,
                mPackageNameToBind, mConnection);
    }

    /**
     * Creates one session lazily once the client is connected and shares it through SessionHelper.
     * Without a client the session is cleared and null is returned, which the builder in launch
     * also accepts.
     */
    private CustomTabsSession getSession() {
        if (mClient == null) {
            mCustomTabsSession = null;
        } else if (mCustomTabsSession == null) {
            mCustomTabsSession = mClient.newSession(new NavigationCallback());
            SessionHelper.setCurrentSession(mCustomTabsSession);
        }
        return mCustomTabsSession;
    }

    private void unBindChromeService() {
        // unbindService runs only if a connection object was created, which bindChromeService does
        // just before it starts the bind.
        if (mConnection != null) {
            unbindService(mConnection);
        }
        mClient = null;
        mCustomTabsSession = null;
    }

    private void launch(String url) {
        // The tab uses a white toolbar with no title and the same enter and exit transitions as
        // this activity.
        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder(getSession());
        intentBuilder.setToolbarColor(Color.WHITE).setShowTitle(false);
        prepareMenuItems(intentBuilder);
        prepareActionButton(intentBuilder);
        prepareBottombar(intentBuilder);

        intentBuilder.setStartAnimations(this, R.anim.activity_anim_right_to_current, R
                .anim.activity_anim_current_to_left_half);
        intentBuilder.setExitAnimations(this, R.anim.activity_anim_left_half_to_current, R
                .anim.activity_anim_current_to_right);

        CustomTabsIntent customTabsIntent = intentBuilder.build();

        // Adds the helper's keep-alive extra to the tab intent before launch.
        CustomTabsHelper.addKeepAliveExtra(this, customTabsIntent.intent);

        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    private void prepareBottombar(CustomTabsIntent.Builder intentBuilder) {
    }

    private void prepareActionButton(CustomTabsIntent.Builder intentBuilder) {
    }

    private void prepareMenuItems(CustomTabsIntent.Builder intentBuilder) {
    }

    private void onGetImage(String imgUrl) {
    }

    private void onImgOpen(String data) {
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        // Stored for getSession; until this arrives, launch builds tabs without a session.
        mClient = client;
    }

    @Override
    public void onServiceDisconnected() {
        mClient = null;
    }

    /**
     * Navigation Callback that's registered with the custom tabs.
     */
    private static class NavigationCallback extends CustomTabsCallback {
        /**
         * Navigation events from the tab are only logged.
         */
        @Override
        public void onNavigationEvent(int navigationEvent, Bundle extras) {
            LogUtil.e("onNavigationEvent: Code = " + navigationEvent);
        }

        public NavigationCallback() {
        }
    }


}
