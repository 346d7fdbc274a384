/*
 * Shows one publication's detail screen. It reads the publication id from an id extra, an id query
 * parameter, or the last path segment of the data Uri, and it hosts a
 * PublicationDetailListFragment. The public methods onScrollChange, getFreeArticle, setHasArticle
 * and initSettingOrder let outside code feed in the scroll position and the loaded data. Once the
 * entity arrives, its status and ownership decide which controls appear, and for the owner a
 * bottom-anchored settings dialog is filled with the free-article and order-type state. Clicks
 * from the page, the settings dialog and ShareDialog all go to one onClick, which posts requests
 * as static BaseRequest subclasses whose callbacks update this activity.
 */
package com.calmevel.zilihj.component.light.publication;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.CommonBaseActivity;
import com.calmevel.zilihj.component.light.commen.ShareDialog;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.event.PublicationDeletedEvent;
import com.calmevel.zilihj.kotlin.publication.AddArticleToPublicationActivity;
import com.calmevel.zilihj.kotlin.publication.AddPublicationFreeArticleActivity;
import com.calmevel.zilihj.kotlin.statistics.PublicationStatisticsActivity;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.BaseResponse;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.PublicationEntity;
import com.calmevel.zilihj.responseentity.PublicationFreeArticlesResponse;
import com.calmevel.zilihj.util.DialogUtil;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;
import com.calmevel.zilihj.weibo.WeiboHelper;
import com.calmevel.zilihj.wxapi.WeChatHelper;
import com.pingplusplus.android.Pingpp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Owner-only actions rest on isSelf and entity, which only getFreeArticle(entity, isSelf) sets.
 * Until then they are false and null, so publish, share and settings clicks do nothing, while
 * add_article, statis and free_t still start their screens.
 */
public class PublicationDetailActivity extends CommonBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private ImageView back, share;
    private PublicationDetailListFragment fragment;
    private View titleDivider, space;
    /**
     * Header image height as a fraction of screen width. With a 1080 px wide screen, imgHeight is
     * (int) (0.43 * 1080) = 464.
     */
    private float rate = 0.43f;
    private TextView pageTitle;
    private int imgHeight = (int) (rate * Utils.getScreenWidth());
    private int statBarHeight = Utils.getStatusBarHeight();
    private int titleHeight = Utils.dip2px(55);
    /**
     * Scroll distance before the title bar starts to fade in. At 0, any non-zero scroll already
     * gives a positive alpha.
     */
    private int offset = 0;
    /**
     * Endpoints of the color blend in onScrollChange: alpha 0 uses white and alpha 1 uses the dark
     * resource color.
     */
    private int colorBlack, colorWhite;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Locks the screen to portrait, asking for it only when another orientation is currently
        // requested.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Utils.dealStatusBarWithDifferentBrand(this, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_publication);
        // Lets the layout extend under the status bar. Init then pushes the navigation head down
        // by statBarHeight and sizes the spacer to cover the status bar plus the title bar.
        findViewById(R.id.root_view).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        init();
    }


    private void init() {
        initDialog();
        // The list fragment is declared in the layout, so it is looked up rather than added.
        // Scroll effects, refreshes and payment results all go through this reference.
        fragment = (PublicationDetailListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);

        colorWhite = Color.WHITE;
        colorBlack = getResources().getColor(R.color.color_272D2F);

        // Resolves publicationId in order: the id extra, then an id query parameter on the data
        // Uri, then the text after the last slash of the Uri path. For a path of /publication/42
        // with no id parameter, the id becomes 42. The id may stay null, and the publish,
        // free-article, delete and order requests all send whatever was found.
        Intent intent = getIntent();
        if (intent != null) {
            publicationId = intent.getStringExtra("id");
            if (TextUtils.isEmpty(publicationId)) {
                Uri uri = intent.getData();
                if (uri != null) {
                    publicationId = uri.getQueryParameter("id");
                    if (TextUtils.isEmpty(publicationId)) {
                        publicationId = uri.getPath();
                        if (!TextUtils.isEmpty(publicationId)) {
                            int index = publicationId.lastIndexOf("/");
                            if (index != -1) {
                                publicationId = publicationId.substring(index + 1, publicationId.length());
                            }
                        }
                    }
                }

            }
        }

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        share = findViewById(R.id.pub_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        settings = findViewById(R.id.settings);
        settings.setOnClickListener(this);
        // Settings stays disabled until the free-article request answers. It is enabled by
        // initSettingOrder, by a network error on that request, or, for a price of 0, directly in
        // getFreeArticle.
        settings.setEnabled(false);

        publish = findViewById(R.id.publish);
        publish.setOnClickListener(this);

        // This listener replaces the one set on the same view above, so pub_share clicks reach
        // onClick.
        findViewById(R.id.pub_share).setOnClickListener(this);
        findViewById(R.id.add_article).setOnClickListener(this);
        pageTitle = findViewById(R.id.page_title);

        statis = findViewById(R.id.statis);
        statis.setOnClickListener(this);

        // Because the root draws under the status bar, the head's top margin is set to the status
        // bar height at runtime.
        View head = findViewById(R.id.navi_head_container);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) head.getLayoutParams();
        layoutParams.topMargin = statBarHeight;
        head.setLayoutParams(layoutParams);

        space = findViewById(R.id.space);
        ViewGroup.MarginLayoutParams layoutParams2 = (ViewGroup.MarginLayoutParams) space.getLayoutParams();
        // The spacer spans the status bar plus the 55 dp title bar and fades in with the title in
        // onScrollChange.
        layoutParams2.height = titleHeight + statBarHeight;
        space.setLayoutParams(layoutParams2);

        titleDivider = findViewById(R.id.title_divider);

    }

    private DialogUtil.ConfirmDialog publishRefusedDialog;
    private DialogUtil.ConfirmDialog confirmDeleteDialog;
    private DialogUtil.ConfirmDialog reconfirmDeleteDialog;

    private ShareDialog shareDialog;
    private DialogUtil.LoadingDialog loadingDialog;

    /**
     * Builds each dialog once for this activity. onClick and the request callbacks only show or
     * dismiss these instances, and onDestroy dismisses the loading, settings, refusal and delete
     * dialogs if they are still showing.
     */
    private void initDialog() {
        shareDialog = new ShareDialog(this);
        // The share dialog reports item clicks to this activity, whose onClick handles the wechat,
        // wechat_moment, weibo and share ids.
        shareDialog.setOnItemClick(this);

        loadingDialog = DialogUtil.getLoadingDialog(this);

        publishRefusedDialog = DialogUtil.getConfirmDialog(this);
        // The content of the refusal dialog is set later from entity.remark in getFreeArticle. Its
        // positive button leads to the fragment's edit flow through gotoCreatePublication.
        publishRefusedDialog.setPositiveButton("修改", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publishRefusedDialog.dismiss();
                gotoCreatePublication();
            }
        });

        publishRefusedDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publishRefusedDialog.dismiss();
            }
        });

        // Back and outside touches are ignored, so this dialog closes only through one of its two
        // buttons. Both delete dialogs below follow the same rule.
        publishRefusedDialog.setCancelable(false);
        publishRefusedDialog.setCanceledOnTouchOutside(false);

        // Deletion needs two confirmations. The first dialog's positive button opens
        // reconfirmDeleteDialog, and only that dialog calls deletePublication.
        confirmDeleteDialog = DialogUtil.getConfirmDialog(this);
        confirmDeleteDialog.setContent("您确认删除该字刊吗？");
        confirmDeleteDialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteDialog.dismiss();
                reconfirmDeleteDialog.show();
            }
        });
        confirmDeleteDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteDialog.dismiss();
            }
        });
        confirmDeleteDialog.setCancelable(false);
        confirmDeleteDialog.setCanceledOnTouchOutside(false);

        reconfirmDeleteDialog = DialogUtil.getConfirmDialog(this);
        reconfirmDeleteDialog.setContent("请再次确认您要删除该字刊吗？该操作不可逆。");
        reconfirmDeleteDialog.setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reconfirmDeleteDialog.dismiss();
                deletePublication();
            }
        });
        reconfirmDeleteDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reconfirmDeleteDialog.dismiss();
            }
        });
        reconfirmDeleteDialog.setCancelable(false);
        reconfirmDeleteDialog.setCanceledOnTouchOutside(false);

        initSettingDialog();
    }

    /**
     * Posts without showing a loading dialog. On success, DeletePublicationRequest announces the
     * deletion and finishes this activity; on failure it only shows a toast.
     */
    private void deletePublication() {
        HttpUtils.getInstance().post(new DeletePublicationRequest(this, publicationId));
    }


    private Dialog settingsDialog;

    private void initSettingDialog() {
        // A full-width, content-height panel anchored to the bottom; -1 and -2 are MATCH_PARENT
        // and WRAP_CONTENT. Unlike the confirm dialogs, it closes on back or on an outside touch.
        settingsDialog = new Dialog(this, R.style.DialogFullScreen);
        View view = LayoutInflater.from(this).inflate(R.layout.layout_create_publication_settings, null, false);
        settingsDialog.setContentView(view);
        settingsDialog.getWindow().setLayout(-1, -2);
        settingsDialog.getWindow().setWindowAnimations(R.style.DialogFullScreen);
        settingsDialog.getWindow().setGravity(Gravity.BOTTOM);
        settingsDialog.setCanceledOnTouchOutside(true);
        settingsDialog.setCancelable(true);

        // initSettingOrder moves the top and bottom containers vertically, depending on whether a
        // free article exists.
        topContainer = view.findViewById(R.id.top_container);
        topContainer.setOnClickListener(this);


        bottomContainer = view.findViewById(R.id.bottom_container);
        bottomContainer.setOnClickListener(this);

        deleteContainer = view.findViewById(R.id.delete_container);
        deleteContainer.setOnClickListener(this);

        // The order-type switch gets its listener only in getFreeArticle, after its initial
        // checked state is set.
        switchCompat = view.findViewById(R.id.switch_button);

        // free_t opens the free-article picker, and the dialog's own space view dismisses the
        // dialog; both go through onClick.
        view.findViewById(R.id.free_t).setOnClickListener(this);
        view.findViewById(R.id.space).setOnClickListener(this);

    }

    private View settings;
    private View topContainer;
    private View bottomContainer;
    private View deleteContainer;

    private SwitchCompat switchCompat;
    private TextView publish;
    private View statis;

    /**
     * Vertical shift applied to the top container when there is no free article. When one exists,
     * minTranslationY (0) is used instead.
     */
    private int mediumTranslationY = Utils.dip2px(96);

    /**
     * getFreeArticle calls this for the owner after the publish button state has been applied.
     */
    public void showBottomSheet() {
        findViewById(R.id.bottom_sheet).setVisibility(View.VISIBLE);
    }


    /**
     * Maps the list's scroll offset to header effects; the sign is dropped, so either direction
     * counts. Example: imgHeight 464, statBarHeight 60 and titleHeight 165 give totalScroll 239. A
     * scrollY of -120 then passes 40 to fragment.dealIllustration and gives alpha 120 / 239 ≈
     * 0.50. Past 239, the value passed stays at 79 and alpha stays at 1.
     */
    public void onScrollChange(int scrollY) {
        int scrollYAbs = Math.abs(scrollY);

        float totalScroll = imgHeight - statBarHeight - titleHeight;
        int illuScrollY;

        if (scrollYAbs <= totalScroll) {
            // Integer division, so a scroll of 100 gives 33.
            illuScrollY = scrollYAbs / 3;
        } else {
            illuScrollY = (int) (totalScroll / 3);
        }

        fragment.dealIllustration(illuScrollY);

        float alpha;
        if (scrollYAbs <= offset) {
            alpha = 0;
        } else if (scrollYAbs > offset && scrollYAbs <= totalScroll - offset) {
            alpha = (scrollYAbs - offset) / (float) (totalScroll - offset);
        } else {
            alpha = 1;
        }

        titleDivider.setAlpha(alpha);
        space.setAlpha(alpha);

        // Utils.caculateColor receives white, the dark color and alpha. The color it returns tints
        // the title text and both icons.
        int color = Utils.caculateColor(colorWhite, colorBlack, alpha);

        pageTitle.setTextColor(color);
        try {
            // The back icon's drawable type decides which cast is used for both icons. Any
            // exception thrown while tinting is caught and ignored, and the icons keep their
            // previous tint.
            Drawable drawable = back.getDrawable();
            if (drawable instanceof VectorDrawableCompat) {
                ((VectorDrawableCompat) drawable).setTint(color);
                ((VectorDrawableCompat) share.getDrawable()).setTint(color);
            } else if (drawable instanceof VectorDrawable) {
                // Below API 21 the framework VectorDrawable is left untinted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((VectorDrawable) drawable).setTint(color);
                    ((VectorDrawable) share.getDrawable()).setTint(color);
                }
            }
        } catch (Exception e) {
        }
    }

    private String publicationId;

    /**
     * Reloads the fragment's content after a successful publish, after a successful order change,
     * or on the add-article result.
     */
    private void update() {
        fragment.update();
    }

    /**
     * Starts this screen with the given id in the id extra, which is the first source init checks.
     */
    public static void startActivity(Activity activity, String id) {
        Intent intent = new Intent(activity, PublicationDetailActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    /**
     * Whether the viewer owns the publication. It is set together with entity in getFreeArticle
     * and gates the publish, settings, delete and refusal paths.
     */
    private boolean isSelf;
    private PublicationEntity entity;

    /**
     * Single handler for the page buttons, the settings dialog and the share dialog. The status
     * check runs before the switch, so an owner whose entity has status 3 sees only the refusal
     * dialog for every one of these clicks, including share items.
     */
    @Override
    public void onClick(View v) {
        // 审核未通过时，任何操作都先提示修改
        if (isSelf && entity != null && entity.status == 3) {
            if (publishRefusedDialog != null) {
                publishRefusedDialog.show();
            }
            return;
        }
        switch (v.getId()) {
            case R.id.add_article:
                // 0xf0f2 is the request code that onActivityResult answers with a fragment
                // refresh.
                AddArticleToPublicationActivity.Companion.startActivity(this, publicationId, 0xf0f2);
                break;
            case R.id.settings:
                // Non-owners get no settings dialog, even though the button is bound.
                if (settingsDialog != null) {
                    if (isSelf) {
                        settingsDialog.show();
                    }
                }
                break;
            case R.id.publish:
                // Publishing applies only to the owner at status 0, and it needs
                // setHasArticle(true) first; otherwise an error toast appears and nothing is sent.
                // The loading dialog stays up until PublishPublicationRequest reports back through
                // any of its callbacks.
                if (entity != null && isSelf && entity.status == 0) {
                    if (!hasArticle) {
                        ToastUtils.showError("字刊必须至少包含一篇文章");
                        return;
                    }
                    loadingDialog.show();
                    HttpUtils.getInstance().post(new PublishPublicationRequest(this));
                }
                break;
            case R.id.pub_share:
                // The share dialog opens only at status 1.
                if (shareDialog != null && entity != null && entity.status == 1) {
                    shareDialog.show();
                }
                break;
            case R.id.wechat:
                // Each target first loads the cover as a bitmap with full disk caching, and
                // GetBitmapRequest forwards it once it is ready. The last argument picks the
                // target: 1 is WeChatHelper chat, 2 is WeChatHelper moments, 3 is WeiboHelper.
                Glide.with(this).load(entity.coverUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new GetBitmapRequest(this, entity, 1));
                break;
            case R.id.wechat_moment:
                Glide.with(this).load(entity.coverUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new GetBitmapRequest(this, entity, 2));
                break;
            case R.id.weibo:
                Glide.with(this).load(entity.coverUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new GetBitmapRequest(this, entity, 3));
                break;
            case R.id.share:
                // Sends entity.linkCopy as plain text through the system chooser.
                Intent textIntent = new Intent(Intent.ACTION_SEND);
                textIntent.setType("text/plain");
                textIntent.putExtra(Intent.EXTRA_TEXT, entity.linkCopy);
                textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(textIntent, "share"));
                break;
            case R.id.space:
                if (settingsDialog != null) {
                    settingsDialog.dismiss();
                }
                break;
            case R.id.delete_container:
                // The settings dialog is closed before the first delete confirmation opens.
                if (settingsDialog != null && settingsDialog.isShowing()) {
                    settingsDialog.dismiss();
                }
                if (isSelf && confirmDeleteDialog != null && isSelf) {
                    confirmDeleteDialog.show();
                }
                break;
            case R.id.statis:
                PublicationStatisticsActivity.Companion.startActivity(this, publicationId);
                break;
            case R.id.free_t:
                // Passes the current free article's id, set by initSettingOrder and null when
                // there is none, plus 0xf0f3 so that the result reruns getFreeArticle.
                AddPublicationFreeArticleActivity.Companion.startActivity(this, publicationId, oldArticleId, 0xf0f3);
                break;
            default:
        }
    }

    /**
     * Glide target that holds the activity only through a WeakReference, so a pending cover load
     * does not keep the activity reachable. When the bitmap arrives, it is dropped if the activity
     * is gone or finishing; otherwise it is handed to the helper that type selects.
     */
    private static class GetBitmapRequest extends SimpleTarget<Bitmap> {

        private int type;

        private PublicationEntity entity;
        private WeakReference<PublicationDetailActivity> activityRef;

        public GetBitmapRequest(PublicationDetailActivity activity, PublicationEntity entity, int type) {
            super();
            this.type = type;
            this.entity = entity;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
            if (entity == null || activityRef == null) {
                return;
            }
            if (activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            // For type 3, WeiboHelper also receives the activity, sinaTitle and weiboShareUrl.
            // Types 1 and 2 send detailUrl through WeChatHelper.
            switch (type) {
                case 3:
                    WeiboHelper.getInstance().shareToWeibo(
                            activityRef.get(),
                            resource,
                            entity.sinaTitle,
                            entity.title,
                            entity.desc,
                            entity.weiboShareUrl);
                    break;
                case 2:
                    WeChatHelper.shareToWeChat(entity.detailUrl, entity.title, entity.desc, WeChatHelper.TYPE.TYPE_MOMENT, resource);
                    break;
                case 1:
                    WeChatHelper.shareToWeChat(entity.detailUrl, entity.title, entity.desc, WeChatHelper.TYPE.TYPE_WECHAT, resource);
                    break;
            }
        }

    }

    /**
     * Set by setHasArticle. Publish shows an error instead of sending while this is false.
     */
    private boolean hasArticle = false;

    /**
     * Records whether the publication has an article. Whatever the value, it also reveals settings
     * and re-enables publish, which the default branch of getFreeArticle had disabled.
     */
    public void setHasArticle(boolean hasArticle) {
        this.hasArticle = hasArticle;
        if (settings.getVisibility() != View.VISIBLE) {
            settings.setVisibility(View.VISIBLE);
        }
        if (!publish.isEnabled()) {
            publish.setEnabled(true);
        }
    }

    /**
     * Posts the publication id for release. Success hides the loading dialog and refreshes the
     * fragment; a code error also shows the server's desc.
     */
    private static class PublishPublicationRequest extends BaseRequest<PublicationDetailActivity, BaseResponse> {

        public PublishPublicationRequest(PublicationDetailActivity mainObject) {
            super(mainObject);
            // Reads publicationId when the request is built, so the id current at click time is
            // sent.
            putParam("id", getMainObject().publicationId);
        }

        @Override
        protected void onSuccess(BaseResponse response) {
            getMainObject().loadingDialog.dismiss();
            getMainObject().update();
        }

        @Override
        protected void onError(String error) {
            getMainObject().loadingDialog.dismiss();
        }

        @Override
        protected void onCodeError(BaseResponse response) {
            getMainObject().loadingDialog.dismiss();
            ToastUtils.showError(response.desc);
        }

        @Override
        protected Class<BaseResponse> getClazz() {
            return BaseResponse.class;
        }


        @Override
        protected String getUrl() {
            return "/zi/publication/release";
        }
    }

    /**
     * Asks for the publication's free article. Success fills the settings dialog through
     * initSettingOrder, which also enables settings.
     */
    private static class GetPublicationFreeArticleRequest extends BaseRequest<PublicationDetailActivity, PublicationFreeArticlesResponse> {

        public GetPublicationFreeArticleRequest(PublicationDetailActivity mainObject) {
            super(mainObject);
            putParam("publicationId", getMainObject().publicationId);
        }

        @Override
        protected void onSuccess(PublicationFreeArticlesResponse response) {
            getMainObject().initSettingOrder(response.data);
        }

        @Override
        protected void onError(String error) {
            // A network failure still enables settings, so the dialog can open without
            // free-article data.
            getMainObject().settings.setEnabled(true);
            ToastUtils.showError("加载失败，请稍后再试");
        }

        @Override
        protected void onCodeError(PublicationFreeArticlesResponse response) {
            ToastUtils.showError(response.desc);
        }

        @Override
        protected Class<PublicationFreeArticlesResponse> getClazz() {
            return PublicationFreeArticlesResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/publication/pub_artilce_free";
        }
    }

    /**
     * Keeps its own copy of the id for the PublicationDeletedEvent posted on the default EventBus
     * before the activity finishes.
     */
    private static class DeletePublicationRequest extends BaseRequest<PublicationDetailActivity, BaseResponse> {

        private String id;

        public DeletePublicationRequest(PublicationDetailActivity mainObject, String id) {
            super(mainObject);
            putParam("publicationId", id);
            this.id = id;
        }

        @Override
        protected void onSuccess(BaseResponse response) {
            ToastUtils.showSuccess("删除成功");
            EventBus.getDefault().post(new PublicationDeletedEvent(id));
            getMainObject().finish();
        }

        @Override
        protected void onError(String error) {
            ToastUtils.showError("删除失败，请稍后再试");
        }

        @Override
        protected void onCodeError(BaseResponse response) {
            ToastUtils.showError(response.desc);
        }

        @Override
        protected Class<BaseResponse> getClazz() {
            return BaseResponse.class;
        }


        @Override
        protected String getUrl() {
            return "/zi/publication/delete";
        }
    }

    /**
     * Sends asc when checked and desc when not. The switch stays disabled for the whole request,
     * and failures leave it in the opposite state that onCheckedChanged had already set.
     */
    private static class ChangePublicationOrderTypeRequest extends BaseRequest<PublicationDetailActivity, BaseResponse> {

        private boolean isChecked;

        public ChangePublicationOrderTypeRequest(PublicationDetailActivity mainObject, boolean isChecked) {
            super(mainObject);
            this.isChecked = isChecked;
            putParam("orderType", isChecked ? "asc" : "desc");
            putParam("id", getMainObject().publicationId);
        }

        @Override
        protected void onSuccess(BaseResponse response) {
            // The order matters here: enabling the switch before setChecked would let
            // onCheckedChanged send a second request.
            getMainObject().switchCompat.setChecked(isChecked);
            getMainObject().switchCompat.setEnabled(true);
            getMainObject().update();
        }

        @Override
        protected void onError(String error) {
            getMainObject().switchCompat.setChecked(!isChecked);
            getMainObject().switchCompat.setEnabled(true);
        }

        @Override
        protected void onCodeError(BaseResponse response) {
            getMainObject().switchCompat.setChecked(!isChecked);
            getMainObject().switchCompat.setEnabled(true);
            ToastUtils.showError(response.desc);
        }

        @Override
        protected Class<BaseResponse> getClazz() {
            return BaseResponse.class;
        }


        @Override
        protected String getUrl() {
            return "/zi/publication/order_type";
        }
    }

    private String oldArticleId;

    /**
     * With a first article, both containers go to minTranslationY and the bottom title shows that
     * article's title. With null, an empty list or a null first entry, the title shows a
     * placeholder and only the top container moves, to mediumTranslationY. Settings is enabled in
     * every case.
     */
    public void initSettingOrder(ArrayList<Article> data) {
        settings.setEnabled(true);
        if (data != null && data.size() > 0) {
            Article article = data.get(0);
            if (article == null) {
                // A null first entry is treated as an empty list: the recursive call takes the
                // else branch.
                initSettingOrder(null);
                return;
            }

            oldArticleId = article.articleId;
            topContainer.setTranslationY(minTranslationY);
            bottomContainer.setTranslationY(minTranslationY);

            TextView title = bottomContainer.findViewById(R.id.title);
            title.setText(article.title);
        } else {
            TextView title = bottomContainer.findViewById(R.id.title);
            title.setText("选择");

            topContainer.setTranslationY(mediumTranslationY);
        }
    }

    private int minTranslationY = 0;

    /**
     * Stores entity and isSelf for onClick. For an owner with a non-null entity, it also sets the
     * publish and statistics buttons by status, syncs the settings state and shows the bottom
     * sheet. For non-owners it does nothing beyond storing the two values.
     */
    public void getFreeArticle(PublicationEntity entity, boolean isSelf) {
        this.isSelf = isSelf;
        this.entity = entity;
        if (isSelf) {
            if (entity == null) {
                return;
            }

            // Status 2 and 3 show publish with fixed text, and 3 also opens the refusal dialog
            // with entity.remark. Status 1 hides publish and shows statistics. Any other status
            // shows publish disabled until setHasArticle runs, with one label for price 0 and
            // another for a non-zero price.
            switch (entity.status) {
                case 2:
                    enablePublish(true);
                    publish.setText("审核中");
                    break;
                case 3:
                    enablePublish(true);
                    publish.setText("审核未通过");
                    publishRefusedDialog.setContent(entity.remark);
                    publishRefusedDialog.show();
                    break;
                case 1:
                    enablePublish(false);
                    break;
                default:
                    enablePublish(true);
                    publish.setEnabled(false);
                    if (entity.price == 0) {
                        publish.setText("发布");
                    } else {
                        publish.setText("提交审核");
                    }
                    break;
            }
            getFreeArticle();
            showBottomSheet();
        }
    }

    /**
     * Publish and statis are shown one at a time: true shows publish and hides statis, false does
     * the reverse. Visibility is changed only when it differs.
     */
    private void enablePublish(boolean enable) {
        if (enable) {
            if (publish.getVisibility() != View.VISIBLE) {
                publish.setVisibility(View.VISIBLE);
            }
            if (statis.getVisibility() != View.GONE) {
                statis.setVisibility(View.GONE);
            }
        } else {
            if (publish.getVisibility() != View.GONE) {
                publish.setVisibility(View.GONE);
            }
            if (statis.getVisibility() != View.VISIBLE) {
                statis.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Syncs the order switch to entity.orderType, checked only for exactly asc. For a priced
     * publication it then fetches the free article; price 0 skips the request and enables settings
     * at once. onActivityResult reruns this after the free-article picker returns.
     */
    private void getFreeArticle() {
        if (entity == null) {
            return;
        }
        boolean isChecked = !TextUtils.isEmpty(entity.orderType) && entity.orderType.equals("asc");

        // Disabling the switch around setChecked keeps onCheckedChanged from sending a request for
        // this programmatic change. That matters on reruns, when the listener is already attached
        // from an earlier call.
        switchCompat.setEnabled(false);
        switchCompat.setChecked(isChecked);
        switchCompat.setOnCheckedChangeListener(this);
        switchCompat.setEnabled(true);

        if (entity.price != 0) {
            HttpUtils.getInstance().post(new GetPublicationFreeArticleRequest(this));
        } else {
            settings.setEnabled(true);
        }
    }

    /**
     * Payment results are handled first and return early. Other request codes act only on
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (Activity.RESULT_OK == resultCode) {
                // Any pay_result other than fail, cancel or invalid counts as success, because
                // Java takes default only when no named case matches, wherever default is written.
                String result = data.getExtras().getString("pay_result");
                switch (result) {
                    default:
                        ToastUtils.showSuccess("订阅成功");
                        if (fragment != null) {
                            fragment.paySuccess();
                        }
                        break;
                    case "fail":
                        ToastUtils.showError("订阅失败");
                        break;
                    case "cancel":
                        ToastUtils.showError("订阅取消");
                        break;
                    case "invalid":
                        // The fragment's pay type, 1 or anything else, picks which payment client
                        // the message names.
                        if (fragment != null && fragment.getPayType() == 1) {
                            ToastUtils.showError("订阅失败，请确认是否安装微信客户端");
                        } else {
                            ToastUtils.showError("订阅失败，请确认是否安装支付宝客户端");
                        }
                        break;
                }
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                LogUtil.e("errorMsg=" + errorMsg + " extraMsg=" + extraMsg);
            } else {
                ToastUtils.showError("订阅失败");
            }
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 0xf0f1 and 0xf0f2 refresh the list, and 0xf0f3 resyncs the switch and the free
                // article.
                case 0xf0f1:
                    fragment.update();
                    break;
                case 0xf0f2:
                    fragment.update();
                    break;
                case 0xf0f3:
                    getFreeArticle();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Only the owner is sent to the fragment's edit flow; this is reached from the refusal
     * dialog's positive button.
     */
    private void gotoCreatePublication() {
        if (fragment != null && isSelf) {
            fragment.gotoCreatePublication();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (settingsDialog != null && settingsDialog.isShowing()) {
            settingsDialog.dismiss();
        }
        if (publishRefusedDialog != null && publishRefusedDialog.isShowing()) {
            publishRefusedDialog.dismiss();
        }
        if (confirmDeleteDialog != null && confirmDeleteDialog.isShowing()) {
            confirmDeleteDialog.dismiss();
        }
        if (reconfirmDeleteDialog != null && reconfirmDeleteDialog.isShowing()) {
            reconfirmDeleteDialog.dismiss();
        }
    }

    /**
     * User toggles send a request only while the switch is enabled. The guard also absorbs the
     * setChecked calls made here and in the request callbacks. Example: turning the switch on
     * sends asc, the switch flips back off at once, and success sets it on again.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (switchCompat.isEnabled()) {
            switchCompat.setEnabled(false);
            HttpUtils.getInstance().post(new ChangePublicationOrderTypeRequest(this, isChecked));
            // 请求返回前先恢复原状态，由请求结果决定最终状态
            switchCompat.setChecked(!isChecked);
        }
    }
}
