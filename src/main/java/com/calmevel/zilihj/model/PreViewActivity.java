/*
 * Previews an article inside a chosen template, with a WebView showing the result and a horizontal
 * strip of template thumbnails that slides up from below the screen. The template list is read
 * from the local cache, trying a rows-only key first and then a key that holds a full response.
 * Picking a template rebuilds the article HTML from that template's head and tail around a body
 * built from the edited nodes, then uploads the article as a draft. The upload callbacks either
 * load the draft page into the WebView or, once the article is published, clear its drafts and
 * leave the screen. The send button hands the article to the publishing screen, and the result
 * comes back through onActivityResult with a type code that decides what is saved next.
 */
package com.calmevel.zilihj.model;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.base.LightHomeActivity;
import com.calmevel.zilihj.component.light.commen.UploadArticleListener;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.database.request.DeleteDBDraftRequest;
import com.calmevel.zilihj.database.request.GetDBCacheRequest;
import com.calmevel.zilihj.database.request.UpdateDBArticleRequest;
import com.calmevel.zilihj.event.NewArticlePublished;
import com.calmevel.zilihj.event.TagsChangedEvent;
import com.calmevel.zilihj.img.ImageUtils;
import com.calmevel.zilihj.kotlin.model.PublishArticleActivity;
import com.calmevel.zilihj.model.draft.DeleteDraftRequest;
import com.calmevel.zilihj.model.draft.UploadDraftRequest;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.model.editor.ui.TemplatePreViewActivity;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.Template;
import com.calmevel.zilihj.responseentity.TemplateResponse;
import com.calmevel.zilihj.util.DialogUtil;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 预览模板
 */
public class PreViewActivity extends LightBaseActivity implements OnClickListener, UploadArticleListener {

    /**
     * onActivityResult only acts on results that carry this request code, which the send button
     * passes to the publishing screen.
     */
    private final static int REQUEST_CODE = 17;
    /**
     * Edited HTML nodes restored in init from PreViewUtils by article id; getBodyContent joins
     * them into the body and may remove one address node from this shared list.
     */
    private List<HtmlNodeParam> params = new ArrayList<>();
    private Article article;
    private WebView webView;
    private DialogUtil.LoadingDialog loadingDialog;
    private DialogUtil.ConfirmDialog confirmDialog;
    private CardView webContainer;
    private View currentTemplate;
    private HorizontalScrollView horizontalScrollView;
    private TextView templateName;
    private ArrayList<Template> templates = new ArrayList<>();
    /**
     * Thumbnail height is screen width minus 30dp, times 9/28; e.g. a 1080px screen at density 3
     * gives (1080-90)*9/28 = 318 with integer division.
     */
    int viewHeight = (Utils.getScreenWidth() - Utils.dip2px(30)) * 9 / 28;//item 的高度
    /**
     * Two thirds of the height, e.g. 318*2/3 = 212.
     */
    int width = viewHeight * 2 / 3;//item的宽度
    /**
     * Child index in menuContainer whose selected icon is visible; resetViewPosition hides the
     * icon at this index before marking the new one.
     */
    private int selectedPosition = 0;//选中的模板位置
    /**
     * Margin that lets the first and last thumbnails sit centred, e.g. 1080/2 - 212/2 = 434.
     */
    private int leftRightMargin = Utils.getScreenWidth() / 2 - width / 2;
    private LinearLayout menuContainer;
    /**
     * Card elevation reached when the strip is shown; CardAnim also uses it as side margin and as
     * the amount the WebView shrinks.
     */
    private int maxElevation = Utils.dip2px(15);
    private ImageView arrow;
    private TextView tips;
    /**
     * Index and template stored by a thumbnail click that needs confirmation, so the dialog's
     * positive button can apply them later.
     */
    private int confirmPosition;
    private Template confirmTemplate;
    /**
     * Set by a publication result (type 3843) and cleared in onSuccess, which then adds the
     * published article to publicationId.
     */
    private boolean addToPublication = false;

    private String publicationId;

    @Override
    protected void beforeViewInit() {
        super.beforeViewInit();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview;
    }

    @Override
    protected boolean hideTitle() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadingDialog = DialogUtil.getLoadingDialog(this);
        confirmDialog = DialogUtil.getConfirmDialog(this);
        // The stored template is applied only when a click has set one; the dialog closes in
        // either case.
        confirmDialog.setPositiveButton("确定", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmTemplate != null) {
                    resetView(confirmTemplate, confirmPosition);
                }
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setNegativeButton("取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setContent("使用此模板只会显示正文内容");

    }


    /**
     * Binds views, sizes and hides the template strip, configures the WebView, restores the
     * article and its nodes, then queues the cache read of the template list.
     */
    @Override
    protected void init() {
        webView = (WebView) findViewById(R.id.web_view);
        tips = (TextView) findViewById(R.id.tips);
        arrow = (ImageView) findViewById(R.id.arrow);
        webContainer = (CardView) findViewById(R.id.web_view_container);
        currentTemplate = findViewById(R.id.current_template);
        findViewById(R.id.web_view_container).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);
        templateName = (TextView) findViewById(R.id.template_name);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.navi);
        // The strip spans the screen and is 40dp taller than a thumbnail; shifting it down by its
        // own height starts it off-screen, matching the start value of showMenu's slide.
        ViewGroup.LayoutParams layoutParams = horizontalScrollView.getLayoutParams();
        layoutParams.width = Utils.getScreenWidth();
        layoutParams.height = viewHeight + Utils.dip2px(40);
        horizontalScrollView.setLayoutParams(layoutParams);

        horizontalScrollView.setTranslationY(layoutParams.height);
        findViewById(R.id.current_template).setOnClickListener(this);
        WebSettings webSettings = webView.getSettings();
        // Template pages need JavaScript; pages still cannot open new windows on their own.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        //设置支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);
        //设置允许访问本地文件
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(new WebChromeClient());
        // Returning true keeps link taps inside the page from navigating, so the WebView only
        // changes through loadUrl in onSuccess.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        // startActivity always puts the article here; its id is then used to fetch the nodes
        // startActivity stored.
        article = getIntent().getParcelableExtra("article");
        menuContainer = (LinearLayout) findViewById(R.id.menu_container);
        if (!TextUtils.isEmpty(article.articleId)) {
            ArrayList<HtmlNodeParam> checkedParams = PreViewUtils.getInstance().getParams(article.articleId);
            if (null != checkedParams) {
                params.addAll(checkedParams);
            }
        }
        // Posted to the WebView's queue, so the cache read and initMenu run after init has
        // returned and the views are bound.
        webView.post(new Runnable() {
            @Override
            public void run() {
                DBUtils.getInstance().post(new GetDBCacheRequest("/zi/template/get") {
                    @Override
                    protected void onSuccess(DBCache user) {
                        if (user != null) {
                            try {
                                // This key holds only the rows array, so it is wrapped in a
                                // response envelope to parse it with the same TemplateResponse
                                // type.
                                String templateResponseStr = "{\"code\":\"0\",\"desc\":\"OK\",\"data\":{\"total\":8,\"pageNum\":0,\"pageSize\":20,\"totalPage\":1,\"rows\":" + user.content + "}}";
                                TemplateResponse templateResponse = JsonParser.GSON.fromJson(templateResponseStr, TemplateResponse.class);
                                if (null != templateResponse.data.rows && templateResponse.data.rows.size() > 0) {
                                    templates.clear();
                                    templates.addAll(templateResponse.data.rows);
                                    initMenu();
                                } else {
                                    DBUtils.getInstance().post(new GetDBCacheRequest("/zi/template/get_Settings") {
                                        @Override
                                        protected void onSuccess(DBCache user) {
                                            if (user == null) {
                                                return;
                                            }
                                            try {
                                                // DefaultTemplateActivity stores the whole response under this key.
                                                TemplateResponse templateResponse = JsonParser.GSON.fromJson(user.content, TemplateResponse.class);
                                                if (null != templateResponse.data.rows && templateResponse.data.rows.size() > 0) {
                                                    templates.clear();
                                                    templates.addAll(templateResponse.data.rows);
                                                    initMenu();
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }

                                        @Override
                                        protected void onError(String errMsg) {

                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                // Parse failures are only logged, leaving the strip empty.
                                ex.printStackTrace();
                            }
                        }
                    }

                    @Override
                    protected void onError(String errMsg) {

                    }
                });
            }
        });

    }


    /**
     * Applies a template: shows the loading dialog, moves the highlight after 100ms, then builds
     * the HTML and uploads a draft with mode 0. The loading dialog stays up until the upload's
     * onSuccess or onError closes it, or until getBodyContent returns null.
     */
    private void resetView(final Template template, final int position) {
        LogUtil.e("resetView:templateId=" + template.templateId + " name=" + template.name);
        if (loadingDialog != null) {
            loadingDialog.show();
        }
        // Delayed so that during initMenu the highlight runs after all thumbnails have been added.
        horizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetViewPosition(position, false);
            }
        }, 100);
        templateName.setText(template.name);
        templateName.post(new Runnable() {
            @Override
            public void run() {
                String body = getBodyContent(template);
                // A body that could not be built leaves the article and its draft as they are.
                if (body == null) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    return;
                }
                // Keeps the template text up to and including "<body>" and from "</body>" on; e.g.
                // "<html><body>X</body></html>" gives head "<html><body>" and tail
                // "</body></html>", with X replaced by the built body.
                int headEnd = template.content.indexOf("<body>") + "<body>".length();
                int tailStart = template.content.indexOf("</body>");
                String head = template.content.substring(0, headEnd);
                String tail = template.content.substring(tailStart);
                // Stored in the shared field as well, so the send button publishes this same HTML.
                content = head + body + tail;

                article.setContent(content);
                article.setTemplateId(template.templateId);
                article.setCss(template.css);
                HttpUtils.getInstance().post(new UploadDraftRequest(PreViewActivity.this, article, 0));//templateId 更改后暂存文稿到服务器
            }
        });
    }


    /**
     * Moves the selected icon from selectedPosition to position and scrolls so the new thumbnail
     * is centred.
     */
    private void resetViewPosition(int position, boolean isByUser) {
        View oldPosition = menuContainer.getChildAt(selectedPosition);
        if (null != oldPosition) {
            View icon_selected = oldPosition.findViewById(R.id.icon_selected);
            if (null != icon_selected && icon_selected.getVisibility() == View.VISIBLE) {
                icon_selected.setVisibility(View.GONE);
            }
        }

        View newPosition = menuContainer.getChildAt(position);
        if (null != newPosition) {
            View icon_selected = newPosition.findViewById(R.id.icon_selected);
            if (null != icon_selected && icon_selected.getVisibility() == View.GONE) {
                icon_selected.setVisibility(View.VISIBLE);
            }
        }
        int x = 0;
        if (position != 0) {
            // Scroll offset is the thumbnail centre minus half the screen; with 434px margin, 60px
            // gaps and 212px items, position 2 gives 434+120+424+106-540 = 544. Position 0 is
            // already centred (434+106 = 540), so it uses 0.
            x = leftRightMargin + Utils.dip2px(20) * position + width * position + width / 2 - Utils.getScreenWidth() / 2;
        }
        horizontalScrollView.smoothScrollTo(x, 0);
        // Updated last so the next call clears this thumbnail's icon.
        selectedPosition = position;
    }

    /**
     * Stays null until resetView builds HTML; the send button only overwrites the article content
     * when it is set.
     */
    private String content;


    /**
     * Inflates one thumbnail per template in list order, so a child's index in menuContainer
     * equals its template index, which resetViewPosition relies on.
     */
    private void initMenu() {
        for (int i = 0; i < templates.size(); i++) {
            final int position = i;
            final Template template = templates.get(i);
            View menu = LayoutInflater.from(this).inflate(R.layout.layout_preview_template, menuContainer, false);
            // An article with no template id takes the template named "UNTITLED", so the check
            // below opens it.
            if ("UNTITLED".equals(template.name)) {//自定义默认模板
                if (null != article && TextUtils.isEmpty(article.templateId)) {
                    article.setTemplateId(template.templateId);
                }
            }
            // The article's current template is applied as soon as its thumbnail is reached; the
            // loop goes on adding the rest.
            if (TextUtils.equals(article.templateId, template.templateId)) {//打开指定模板
                resetView(template, i);
            }
            menu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This one template id is applied only after the confirm dialog; every other
                    // template is applied at once.
                    if ("0a071e3a-9060-490f-86e7-d82c85012907".equals(template.templateId)) {
                        confirmPosition = position;
                        confirmTemplate = template;
                        confirmDialog.show();
                    } else {
                        resetView(template, position);
                    }
                }
            });
            menu.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press opens the template's own preview only when the network is
                    // available; returning true consumes the press so no click follows.
                    if (Utils.isNetworkAvailable())
                        TemplatePreViewActivity.startActivity(PreViewActivity.this, template);
                    else
                        ToastUtils.showShort("请检查网络设置");
                    return true;
                }
            });
            // The cast holds because inflating with menuContainer as parent, without attaching,
            // gives LinearLayout margin params.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) menu.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = viewHeight;
            // The first item gets the centring margin and the others a 20dp gap; the last also
            // gets the centring margin on the right, so a single template gets both.
            if (position == 0) {
                layoutParams.leftMargin = leftRightMargin;
            } else {
                layoutParams.leftMargin = Utils.dip2px(20);
            }
            if (position == templates.size() - 1) {
                layoutParams.rightMargin = leftRightMargin;
            }
            menu.setLayoutParams(layoutParams);
            View download_container = menu.findViewById(R.id.download_container);
            if (View.GONE != download_container.getVisibility()) {
                download_container.setVisibility(View.GONE);
            }

            menuContainer.addView(menu);
            // Thumbnail images load after the view is in the container.
            ImageUtils.loadImg(templates.get(i).thumbnail, (ImageView) menu.findViewById(R.id.image_view));
        }
    }


    /**
     * Property target for ObjectAnimator's "elevation" animation. It holds the card and WebView
     * weakly, so a running animation keeps neither alive.
     */
    private static class CardAnim {

        private WeakReference<CardView> cw;
        private WeakReference<WebView> ww;
        private float maxWidth = Utils.getScreenWidth();

        public CardAnim(CardView cv, WebView ww) {
            cw = new WeakReference<>(cv);
            this.ww = new WeakReference<>(ww);
        }

        /**
         * Called by name through the animator. For elevation e the WebView scales by
         * (width-2e)/width, e.g. 1080px and e=45 gives 990/1080 ≈ 0.917. Top and bottom margins
         * are height*e/width (1800*45/1080 = 75). Margins change only on Lollipop and later, while
         * scale and elevation always change.
         */
        @SuppressWarnings("unused")
        public void setElevation(int elevation) {
            if (cw == null || cw.get() == null || ww == null || ww.get() == null) {
                return;
            }
            final float scale = (maxWidth - elevation * 2) / maxWidth;
            int height = ww.get().getHeight();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) cw.get().getLayoutParams();
                lp.rightMargin = lp.leftMargin = elevation;
                lp.topMargin = lp.bottomMargin = (int) ((height * elevation) / maxWidth);
                LogUtil.e(lp.leftMargin + "====" + lp.topMargin);
                cw.get().setLayoutParams(lp);
            }
            ww.get().setScaleX(scale);
            ww.get().setScaleY(scale);
            cw.get().setCardElevation(elevation);
        }

        /**
         * Start value for the animation; 0 once the card is gone.
         */
        public int getElevation() {
            if (cw == null || cw.get() == null) {
                return 0;
            }
            return (int) cw.get().getCardElevation();
        }
    }

    /**
     * Handles the publishing screen's result. Type 17 saves locally and then uploads a draft with
     * mode 1; type 18 saves, broadcasts changed tags and closes; type 3843 marks the article for a
     * publication and then saves like 17. Any other type replaces the article without saving.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && requestCode == REQUEST_CODE) {
            if (data == null) {
                return;
            }
            Article newArticle = data.getParcelableExtra("data");
            if (newArticle == null) {
                return;
            }
            // Replaced before the switch so every branch and later callbacks use the returned
            // article.
            article = newArticle;
            switch (data.getIntExtra("type", -1)) {
                case 17:
                    DBUtils.getInstance().post(new UpdateDBArticleRequest(article) {
                        @Override
                        protected void onSuccess(Article localArticle) {
                            super.onSuccess(localArticle);
                            HttpUtils.getInstance().post(new UploadDraftRequest(PreViewActivity.this, localArticle, 1));//保存到本地之后暂存文稿到服务器
                        }

                        @Override
                        protected void onError(String errMsg) {
                            // If the local save fails, the draft is still uploaded from the
                            // in-memory article.
                            HttpUtils.getInstance().post(new UploadDraftRequest(PreViewActivity.this, PreViewActivity.this.article, 1));
                            super.onError(errMsg);
                        }
                    });
                    break;
                case 18:
                    DBUtils.getInstance().post(new UpdateDBArticleRequest(article) {
                        @Override
                        protected void onSuccess(Article localArticle) {
                            super.onSuccess(localArticle);
                            EventBus.getDefault().post(new TagsChangedEvent(localArticle));
                            finish();
                        }

                        @Override
                        protected void onError(String errMsg) {
                            super.onError(errMsg);
                            ToastUtils.showError("保存失败");
                        }
                    });
                    break;
                case 3843:
                    // Set before the upload so onSuccess, once the article is published, adds it
                    // to this publication.
                    addToPublication = true;
                    publicationId = data.getStringExtra("id");
                    DBUtils.getInstance().post(new UpdateDBArticleRequest(article) {
                        @Override
                        protected void onSuccess(Article localArticle) {
                            super.onSuccess(localArticle);
                            HttpUtils.getInstance().post(new UploadDraftRequest(PreViewActivity.this, localArticle, 1));//保存到本地之后暂存文稿到服务器
                        }

                        @Override
                        protected void onError(String errMsg) {
                            HttpUtils.getInstance().post(new UploadDraftRequest(PreViewActivity.this, PreViewActivity.this.article, 1));
                            super.onError(errMsg);
                        }
                    });
                    break;
            }
        }
    }


    /**
     * Posts the article id and publication id to the publication endpoint. On success it opens the
     * home screen with code 245 and the publication id, sets RESULT_OK and finishes; code errors
     * show the server description, and network errors are ignored.
     */
    private static class AddArticleToPublicationRequest extends BaseRequest<PreViewActivity, BaseResponse> {

        private String publicationId;

        public AddArticleToPublicationRequest(PreViewActivity target, String articleId) {
            super(target);
            // Read from the activity when the request is built, after onActivityResult has stored
            // it.
            this.publicationId = target.publicationId;

            putParam("articleId", articleId);
            putParam("publicationId", publicationId);
        }

        @Override
        protected void onSuccess(BaseResponse baseResponse) {
            LightHomeActivity.startActivity(getMainObject(), 245, publicationId);
            getMainObject().setResult(RESULT_OK);
            getMainObject().finish();
        }

        @Override
        protected void onError(String errMsg) {

        }

        @Override
        protected void onCodeError(BaseResponse baseResponse) {
            ToastUtils.showError(baseResponse.desc);
        }

        @Override
        protected Class<BaseResponse> getClazz() {
            return BaseResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/publication/article_add";
        }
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
        super.onDestroy();
        // Dialogs still showing are closed as the activity is destroyed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
    }

    /**
     * The nodes go to PreViewUtils under the article id rather than into the intent, and init
     * reads them back by that id.
     */
    public static void startActivity(Activity o, Article article, ArrayList<HtmlNodeParam> params) {
        Intent intent = new Intent(o, PreViewActivity.class);
        intent.putExtra("article", article);
        PreViewUtils.getInstance().setParams(article.articleId, params);
        /**
         * 页面屏幕
         */
        GAUtils.onScreen("/create/preview");
        o.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The arrow's rotation is the menu state: showMenu turns it to 0 and hideMenu to 180. The
        // current-template button toggles the strip, and a tap on the web card only hides it.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.current_template:
                if (arrow.getRotation() != 0) {
                    showMenu();
                } else {
                    hideMenu();
                }
                break;
            case R.id.send:
                // content stays null until a template has been applied through resetView; until
                // then the article keeps the content it came with.
                if (content != null) {
                    article.setContent(content);
                }
                // Passing REQUEST_CODE lets onActivityResult accept this screen's result.
                PublishArticleActivity.Companion.startActivity(PreViewActivity.this, article, REQUEST_CODE);
                break;
            case R.id.web_view_container:
                if (arrow.getRotation() == 0) {
                    hideMenu();
                }
                break;
        }
    }

    /**
     * 显示模板选择列表
     */
    private void showMenu() {
        // Four 200ms animations start together: the card rises to maxElevation and shrinks the
        // WebView, the arrow turns to 0, the strip slides up into view, and the current-template
        // button slides up by the same distance.
        GAUtils.onScreen("/create/template");
        tips.setText("长按预览模板");
        CardAnim cardAnim = new CardAnim(webContainer, webView);
        ObjectAnimator animator = ObjectAnimator.ofInt(cardAnim, "elevation", cardAnim.getElevation(), maxElevation);
        animator.setDuration(200).start();
        animator = ObjectAnimator.ofFloat(arrow, "rotation", arrow.getRotation(), 0);
        animator.setDuration(200).start();

        animator = ObjectAnimator.ofFloat(horizontalScrollView, "translationY", viewHeight + Utils.dip2px(40), 0);
        animator.setDuration(200).start();
        animator = ObjectAnimator.ofFloat(currentTemplate, "translationY", 0, -(viewHeight + Utils.dip2px(40)));
        animator.setDuration(200).start();

        // Runs after the 200ms slide, so the selected thumbnail is centred once the strip is
        // visible.
        horizontalScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                resetViewPosition(selectedPosition, true);
            }
        }, 300);
    }

    /**
     * 隐藏模板选择列表
     */
    private void hideMenu() {
        // Reverses showMenu's animations, with no re-centring because the strip ends off-screen.
        tips.setText("点击更换模板");
        CardAnim cardAnim = new CardAnim(webContainer, webView);
        ObjectAnimator animator = ObjectAnimator.ofInt(cardAnim, "elevation", cardAnim.getElevation(), 0);
        animator.setDuration(200).start();
        animator = ObjectAnimator.ofFloat(arrow, "rotation", arrow.getRotation(), 180);
        animator.setDuration(200).start();

        animator = ObjectAnimator.ofFloat(horizontalScrollView, "translationY", 0, viewHeight + Utils.dip2px(40));
        animator.setDuration(200).start();
        animator = ObjectAnimator.ofFloat(currentTemplate, "translationY", -(viewHeight + Utils.dip2px(40)), 0);
        animator.setDuration(200).start();
    }

    /**
     * 文章上传回调
     *
     * @param artical
     * @param isPublished
     */
    @Override
    public void onSuccess(final Article artical, final boolean isPublished) {
        // Every draft upload started by resetView or onActivityResult ends here or in onError,
        // which is why the loading dialog is closed first. A null article is reported as deleted.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (artical == null) {
            ToastUtils.showShort("文章已被删除");
            return;
        }
        article = artical;
        // Published: broadcasts the event, marks the article as type 2, and deletes the server and
        // local drafts. It then adds the article to the pending publication, or opens the home
        // screen with code 158 and the article's detail URL.
        if (isPublished) {
            EventBus.getDefault().post(new NewArticlePublished());
            article.setType(2);//更改文章类型为已发表文章
            HttpUtils.getInstance().post(new DeleteDraftRequest(null, article, 0));//删除服务器草稿以及存储的参数信息
            DBUtils.getInstance().post(new DeleteDBDraftRequest(article));//删除发布后本地保存的草稿以及参数信息

            if (addToPublication) {
                addToPublication = false;
                HttpUtils.getInstance().post(new AddArticleToPublicationRequest(this, article.articleId));
            } else {
                LightHomeActivity.startActivity(this, 158, article.detailUrl);
            }
        } else {
            // Not published: after 2 seconds, loads the draft page if there is one. The query gets
            // id, customerId and token, starting with "?" when the URL has none and "&" otherwise.
            horizontalScrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String draftUrl = artical.draftUrl;
                    if (TextUtils.isEmpty(draftUrl)) {
                        return;
                    }
                    draftUrl += draftUrl.indexOf("?") == -1 ? "?" : "&";
                    draftUrl += "id=" + artical.articleId;
                    draftUrl += "&customerId=" + SharedPreferenceUtil.getInstance().getString("customerId", "");
                    draftUrl += "&token=" + SharedPreferenceUtil.getInstance().getString("token", "");
                    LogUtil.e(artical.draftUrl);
                    webView.loadUrl(draftUrl);
                }
            }, 2000);
        }
    }

    @Override
    public void onError(String errMsg) {
        // Closes the loading dialog left by resetView and shows the error text.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        ToastUtils.showShort(errMsg);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 解析模板
     * 获取正文内容
     *
     * @param template
     * @return 正文内容
     */
    private String getBodyContent(Template template) {
        // Builds the body HTML; any exception is logged and null is returned. The first node whose
        // tag starts with "address" is removed from the shared params, so it stays removed for
        // later template switches.
        try {
            // The greedy prefix makes the group start at the last "<address>" in the template and
            // run to the last "</address>". sameTailPattern matches only when that block is
            // followed by whitespace and then "</body>".
            Pattern authorPattern = Pattern.compile("[\\w\\W]*(\\<address\\>[\\w\\W]*\\</address\\>)[\\w\\W]*");
            Pattern sameTailPattern = Pattern.compile("[\\w\\W]*(\\<address\\>[\\w\\W]*\\</address\\>)[\r\n\t ]*?\\</body\\>[\\w\\W]*");
            Matcher matcher = authorPattern.matcher(template.content);
            Matcher sameTailMatcher = sameTailPattern.matcher(template.content);
            for (int i = 0; i < params.size(); i++) {
                HtmlNodeParam param = params.get(i);
                String tag = param.getTag();
                if (!TextUtils.isEmpty(tag) && tag.startsWith("address")) {
                    params.remove(param);
                    break;
                }
            }
            User user = DBUtils.getInstance().getUser();
            // With an address block, its h6 text is replaced by the user's nickname and its time
            // text by the first publish time, or the current time when that is 0. A data-format
            // containing "中" or "简" picks one of the two Utils formats; any other format gives
            // yy/MM/dd.
            if (matcher.matches()) {
                String des = matcher.group(1).toString();
                Pattern p = Pattern.compile("[\\w\\W]*\\<h6\\>([\\w\\W]*?)\\</h6\\>[\\w\\W]*");
                Matcher matcher1 = p.matcher(des);
                if (matcher1.matches()) {
                    String nickname = user.getNickname();
                    String nickname_ = matcher1.group(1);
                    des = des.replace(nickname_, nickname);
                }
                p = Pattern.compile("[\\w\\W]*data-format=\"([\\w\\W]*)\"\\>[\\w\\W]*");
                matcher1 = p.matcher(des);
                if (matcher1.matches()) {
                    String format = matcher1.group(1);
                    p = Pattern.compile("[\\w\\W]*<time[\\w\\W]*?\"\\>([\\w\\W]*?)\\</time\\>[\\w\\W]*");
                    matcher1 = p.matcher(des);
                    if (matcher1.matches()) {
                        String time_ = matcher1.group(1);
                        if (format.contains("中")) {
                            des = des.replace(time_, Utils.timeToChinese(article.firstPublicTime == 0 ? System.currentTimeMillis() : article.firstPublicTime, false));
                        } else if (format.contains("简")) {
                            des = des.replace(time_, Utils.timeToSimpleChinese(article.firstPublicTime == 0 ? System.currentTimeMillis() : article.firstPublicTime, false));
                        } else {
                            des = des.replace(time_, new SimpleDateFormat("yy/MM/dd").format(new Date(article.firstPublicTime == 0 ? System.currentTimeMillis() : article.firstPublicTime)));
                        }
                    }
                }
                // The greedy prefix picks the last src, data-original, data_original or url
                // attribute; String.replace then swaps every occurrence of its value in the block
                // for the user's head image URL.
                p = Pattern.compile("[\\w\\W]*((src)|(data-original)|(data_original)|(url))=\"([^\"]*)\"[\\w\\W]*");
                matcher1 = p.matcher(des);
                if (matcher1.matches()) {
                    String src_ = matcher1.group(6);
                    String src = user.getHeadImgUrl();
                    des = des.replace(src_, src);
                }
                //补充作者头像、昵称等具体信息
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < params.size(); i++) {
                    sb.append(params.get(i).toString());
                }
                // Newlines become <br/> only in this branch.
                String content = sb.toString().replaceAll("\n", "<br/>");
                // When the block sat just before "</body>" in the template, it goes after all
                // nodes; otherwise it is inserted after every "</h1>" in the body.
                if (sameTailMatcher.matches()) {
                    content = content + des;
                } else {
                    content = content.replace("</h1>", "</h1>" + des);
                }
                return content;
            } else {
                // A template without an address block gets the nodes joined unchanged.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < params.size(); i++) {
                    sb.append(params.get(i).toString());
                }
                return sb.toString();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception gives null, so resetView keeps the article's content.
        return null;
    }
}
