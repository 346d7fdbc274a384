/*
 * Runs the article editor screen. It loads an existing article from the server or the local
 * database, or inserts a new empty local draft row, and hands its HTML content to the Model view.
 * Edits go out through saveDraft, where UpdateDBRequest rebuilds the article's content, title,
 * cover, illustration and description from the Model's node params and stores the row. The result
 * is then either deleted as an empty draft or uploaded, and optionally opened in the preview.
 * onPause and onStop save only when the Model reports changed data, and isPublish skips the
 * pause-time save while a send is running. Image picks come back through onActivityResult and are
 * re-sent as replace or select events on the app's own event bus, while greenrobot EventBus
 * delivers tag changes.
 */
package com.calmevel.zilihj.model.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.base.LightBaseActivity;
import com.calmevel.zilihj.component.light.commen.GetArticleDetailListener;
import com.calmevel.zilihj.component.light.commen.GetArticleDetailRequest;
import com.calmevel.zilihj.component.light.commen.UploadArticleListener;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.ArticleDao;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.database.request.DeleteDBDraftRequest;
import com.calmevel.zilihj.database.request.GetDBArticleIdRequest;
import com.calmevel.zilihj.database.request.UpdateDBArticleRequest;
import com.calmevel.zilihj.event.PauseMovieEvent;
import com.calmevel.zilihj.event.TagsChangedEvent;
import com.calmevel.zilihj.img.ChooseImageActivity;
import com.calmevel.zilihj.img.ImageBean;
import com.calmevel.zilihj.model.PreViewActivity;
import com.calmevel.zilihj.model.draft.DeleteDraftRequest;
import com.calmevel.zilihj.model.draft.DraftActivity;
import com.calmevel.zilihj.model.draft.DraftUtils;
import com.calmevel.zilihj.model.draft.GetDraftListener;
import com.calmevel.zilihj.model.draft.SyncDraftUtils;
import com.calmevel.zilihj.model.draft.UploadDraftRequest;
import com.calmevel.zilihj.model.editor.event.IsImOpenEvent;
import com.calmevel.zilihj.model.editor.event.OnImageReplaceEvent;
import com.calmevel.zilihj.model.editor.event.OnImageSelectedEvent;
import com.calmevel.zilihj.model.editor.item.Model;
import com.calmevel.zilihj.model.editor.params.BodyParam;
import com.calmevel.zilihj.model.editor.params.HtmlNodeParam;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.ArticleDetailResponse;
import com.calmevel.zilihj.util.AppUtils;
import com.calmevel.zilihj.util.DialogUtil;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.KeyBoardUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.TopToastWithImage;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ModelActivity extends LightBaseActivity implements
        View.OnLayoutChangeListener, View.OnClickListener, GetDraftListener,
        GetArticleDetailListener, UploadArticleListener {
    /**
     * The draft being edited. Each database or network callback replaces it, so later saves target
     * the stored row id and the server articleId.
     */
    private Article article;
    /**
     * Draft box button, shown only when onGetDraftSuccess receives a non-empty list.
     */
    private View draft;
    private Model model;
    private ImageView send;
    /**
     * Set when send is tapped, so onPause skips its own save while saveDraft(false, true) is
     * already running. onResume clears it again.
     */
    private boolean isPublish;
    private TopToastWithImage toast;
    private DialogUtil.ConfirmDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for onEvent(TagsChangedEvent) to be called, and onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
    }

    /**
     * Returns early when the state is unchanged, and otherwise swaps the arrow icon between its
     * normal and gray drawables. init starts the button disabled.
     */
    public void setSendEnabled(boolean isEnabled) {
        if (send.isEnabled() == isEnabled) {
            return;
        }
        send.setEnabled(isEnabled);
        send.setImageDrawable(getResources().getDrawable(isEnabled ? R.drawable.svg_right_arrow :
                R.drawable.svg_right_arrow_gray));
    }

    /**
     * The toast exists only after init has called initToast, so calls made before that do nothing.
     */
    public void onTitleOverLength() {
        if (toast != null) {
            toast.show();
        }
    }

    @Override
    protected void beforeViewInit() {
        super.beforeViewInit();
    }

    private void initToast() {
        // Warns that the title is over its length limit of 30 Chinese or 60 English characters.
        toast = new TopToastWithImage(this);
        toast.setImageRes(R.drawable.svg_icon_incrrect_red_bg);
        toast.setToastText("文章标题最多支持 30 中文/60 英文字符");
    }

    @Override
    protected void init() {
        // The order here matters: the toast and the draft count request come first, then the
        // listeners and the send button, and only then is the article loaded. Loading has three
        // cases: an article with a server articleId is fetched over HTTP, an article with only
        // local data is looked up in the database, and no article at all starts an empty draft.
        initToast();
        DraftUtils.getInstance().getLeftDraftsNum(this);
        findViewById(R.id.root_view).addOnLayoutChangeListener(this);
        draft = findViewById(R.id.draft);
        draft.setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
        send = (ImageView) findViewById(R.id.right_arrow);
        send.setOnClickListener(this);
        setSendEnabled(false);

        model = (Model) findViewById(R.id.body);
        model.setOnClickListener(this);

        article = getIntent().getParcelableExtra("article");
        if (article != null) {
            if (!TextUtils.isEmpty(article.articleId)) {
                // The reply arrives in onGetArticleSuccess or onGetArticleError, which both end up
                // registering the draft id and filling the Model.
                HttpUtils.getInstance().post(new GetArticleDetailRequest(ModelActivity.this,
                        article.articleId));
            } else {
                DBUtils.getInstance().post(new GetDBArticleIdRequest(article) {
                    @Override
                    protected void onSuccess(Article s) {
                        super.onSuccess(s);
                        ModelActivity.this.article = s;
                        DraftUtils.getInstance().add(ModelActivity.this.article.id);
                        ModelActivity.this.model.setContent(s.content);
                    }
                });
            }
        } else {
            model.setContent("");
            // Posting to the view's queue runs the insert after the empty content set above has
            // been applied, so getParams reads the cleared Model.
            model.post(new Runnable() {
                @Override
                public void run() {
                    // Gives the field a non-null value until AddNewArticleDBRequest.onSuccess
                    // replaces it with the inserted row.
                    article = new Article();
                    DBUtils.getInstance().post(new AddNewArticleDBRequest(ModelActivity.this,
                            ModelActivity.this.model.getParams()));
                }
            });
        }

        // The flag defaults to true and is written as false before the dialog is built, so the
        // dialog is set up only on the first run of the editor. It can be dismissed only through
        // its positive button.
        boolean isFirst = SharedPreferenceUtil.getInstance().getBoolean("c.d.z.c.f.e.e", true);
        if (isFirst) {
            SharedPreferenceUtil.getInstance().putBoolean("c.d.z.c.f.e.e", false);
            dialog = DialogUtil.getConfirmDialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setContent("在电脑上访问 https://editor.example 即可使用网页版「字里行间」。");
            dialog.setPositiveButton("是", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Copies the article's staticDomain into the shared BodyParam.doMain only when it starts with
     * https and contains the editor host; otherwise the current value stays. A null article is
     * passed as a null extra, so init creates a new draft.
     */
    public static void startActivity(Activity activity, Article article) {
        String staticDoamin = "";
        if (null != article) {
            staticDoamin = article.staticDomain;
        }
        boolean isNull = TextUtils.isEmpty(staticDoamin);
        if (!isNull) {
            if (staticDoamin.startsWith("https") && staticDoamin.contains("editor.example")) {
                BodyParam.doMain = staticDoamin;
            }
        }
        Intent intent = new Intent(activity, ModelActivity.class);
        intent.putExtra("article", article);
        GAUtils.onScreen("/create/editor");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_anim_bottom_to_top, R.anim.activity_anim_not_change);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_model;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int
            oldLeft, int oldTop, int oldRight, int oldBottom) {
        // a height change of more than a third of the screen means the soft keyboard opened or closed
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > (Utils.getScreenHeight() /
                3))) {
            com.calmevel.zilihj.util.eventbus.EventBus.getDefault().dispatch(new IsImOpenEvent(true, oldBottom - bottom));
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > (Utils
                .getScreenHeight() / 3))) {
            com.calmevel.zilihj.util.eventbus.EventBus.getDefault().dispatch(new IsImOpenEvent(false, bottom - oldBottom));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped during a send, because the send path already saves and then opens the preview.
        if (model.getDataChanged() && !isPublish) {
            saveDraft(false, false);
        }
        EventBus.getDefault().post(new PauseMovieEvent());
    }

    @Override
    public void finish() {
        // Closes the soft keyboard before leaving, and plays an exit animation that mirrors the
        // one used in startActivity.
        if (model.getIsSoftPoped()) {
            KeyBoardUtil.toggleSoftInput();
        }
        super.finish();
        overridePendingTransition(R.anim.activity_anim_not_change, R.anim.activity_anim_top_to_bottom);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (article != null) {
            // Removes this draft from DraftUtils while the screen is hidden. The save that follows
            // passes isFinish true, so UpdateDBRequest.onSuccess shows the saved toast and does
            // not add the id back.
            DraftUtils.getInstance().remove(article.id);
        }
        if (model.getDataChanged()) {
            saveDraft(true, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPublish = false;
        // Refreshes the draft count, which may have changed in DraftActivity.
        DraftUtils.getInstance().getLeftDraftsNum(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Subscribe
    public void onEvent(TagsChangedEvent tag) {
        // Matches the event to this draft by local id, where two null ids also count as a match,
        // or by a non-null server articleId. On a match it adopts the event's article and uploads
        // it; the upload result lands in this class's empty onSuccess and onError.
        if (tag == null || tag.article == null) {
            return;
        }
        boolean sameId = tag.article.id == null ? article.id == null : tag.article.id.equals(article.id);
        if (sameId || (tag.article.articleId != null && tag.article.articleId.equals(article.articleId))) {
            article = tag.article;
            HttpUtils.getInstance().post(new UploadDraftRequest(this, article, 0));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 153 || requestCode == 155) {
            // Goes ahead when the result array is null or empty, or when the first permission is
            // granted. The chooser is started with the same request code, so its result reaches
            // onImageSelected with that code. Exceptions from opening it are dropped.
            if (grantResults == null || grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    if (model.getIsSoftPoped()) {
                        KeyBoardUtil.toggleSoftInput();
                    }
                    ChooseImageActivity.startActivity(this, requestCode);
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Results carrying a "bean" extra come from ChooseImageActivity;
        // any other result is read as a system picker result whose image is the Intent's data Uri.
        if (resultCode == -1) {
            if (data != null && data.getParcelableExtra("bean") != null) {
                onImageSelected(requestCode, resultCode, data);
            } else {
                onSystemImageSelected(requestCode, resultCode, data);
            }
        }
    }

    private void onImageSelected(int requestCode, int resultCode, Intent data) {
        ImageBean bean;
        // 155 dispatches a replace event and 153 a select event; any other code is ignored.
        switch (requestCode) {
            case 155:
                if (data == null) {
                    return;
                }
                bean = (ImageBean) data.getParcelableExtra("bean");
                OnImageReplaceEvent event = new OnImageReplaceEvent();
                event.imageBean = bean;
                com.calmevel.zilihj.util.eventbus.EventBus.getDefault().dispatch(event);
                if (bean == null) {
                    return;
                }
                break;
            case 153:
                if (data == null) {
                    return;
                }
                bean = (ImageBean) data.getParcelableExtra("bean");
                OnImageSelectedEvent event1 = new OnImageSelectedEvent();
                event1.imageBean = bean;
                com.calmevel.zilihj.util.eventbus.EventBus.getDefault().dispatch(event1);
                break;
        }
    }

    private void onSystemImageSelected(int requestCode, int resultCode, Intent data) {
        // Codes 310 and 155 replace an image, and 306 and 153 insert one. In both cases the file
        // path is resolved from the returned Uri.
        switch (requestCode) {
            case 310:
            case 155:
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                ImageBean bean = new ImageBean();
                bean.path = Utils.getPath(uri);
                OnImageReplaceEvent event = new OnImageReplaceEvent();
                event.imageBean = bean;
                com.calmevel.zilihj.util.eventbus.EventBus.getDefault().dispatch(event);
                break;
            case 306:
            case 153:
                if (data == null) {
                    return;
                }
                uri = data.getData();
                bean = new ImageBean();
                bean.path = Utils.getPath(uri);
                OnImageSelectedEvent event2 = new OnImageSelectedEvent();
                event2.imageBean = bean;
                com.calmevel.zilihj.util.eventbus.EventBus.getDefault().dispatch(event2);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_arrow:
                // Send closes the keyboard, marks isPublish and saves with needPreview set, so the
                // preview opens only after the upload succeeds.
                if (model.getIsSoftPoped()) {
                    KeyBoardUtil.toggleSoftInput();
                }
                isPublish = true;
                saveDraft(false, true);
                break;
            case R.id.body:
                // Taps on empty body space move focus to the Model's last editable item.
                model.requestLastFocus();
                break;
            case R.id.exit:
                finish();
                break;
            case R.id.draft:
                if (model.getIsSoftPoped()) {
                    KeyBoardUtil.toggleSoftInput();
                }
                DraftActivity.startActivity(this);
                break;
        }
    }

    /**
     * isFinish is passed through to UpdateDBRequest and only changes its toast and draft
     * registration. needPreview opens PreViewActivity once the upload reports success. A draft
     * whose description, title, illustration and cover are all empty is deleted, on the server too
     * if it has an articleId, and is not uploaded.
     */
    private void saveDraft(boolean isFinish, boolean needPreview) {
        DBUtils.getInstance().post(new UpdateDBRequest(this, article,
                model.getParams(), isFinish) {
            @Override
            protected void onSuccess(Article item) {
                super.onSuccess(item);
                if (TextUtils.isEmpty(item.desc) && TextUtils.isEmpty(item.title) && TextUtils
                        .isEmpty(item.illustration) && TextUtils.isEmpty(item.coverUrl)) {
                    if (!TextUtils.isEmpty(item.articleId)) {
                        HttpUtils.getInstance().post(new DeleteDraftRequest(null, item, 0));
                    }
                    DBUtils.getInstance().post(new DeleteDBDraftRequest(item));
                    return;
                }
                ModelActivity.this.article = item;
                HttpUtils.getInstance().post(new UploadDraftRequest(new UploadArticleListener() {
                    @Override
                    public void onSuccess(Article article, boolean showAdd) {
                        if (needPreview) {
                            // activityRef is the field inherited from UpdateDBRequest, and the
                            // preview gets the uploaded article along with the Model's current
                            // params.
                            PreViewActivity.startActivity(activityRef.get(), article, ModelActivity.this.model
                                    .getParams());
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        ToastUtils.showError(msg);
                    }
                }, item, 0));
            }
        });
    }

    @Override
    public void onGetDraftSuccess(List<Article> articles) {
        if (draft != null) {
            // The button is hidden for a null or empty list.
            draft.setVisibility(articles != null && articles.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onGetArticleSuccess(ArticleDetailResponse response) {
        article = response.data;
        if (article == null) {
            ToastUtils.showShort("数据异常，请稍后再试");
            finish();
            return;
        }
        SyncDraftUtils.reserveTags(article);
        DBUtils.getInstance().post(new UpdateDBArticleRequest(article) {
            @Override
            protected void onSuccess(Article s) {
                super.onSuccess(s);
                ModelActivity.this.article = s;
                DraftUtils.getInstance().add(ModelActivity.this.article.id);
                ModelActivity.this.model.setContent(ModelActivity.this.article.content);
            }
        });
    }

    private String getBeforeContent() {
        return model.getBeforeContent();
    }

    private String getAfterContent() {
        return model.getAfterContent();
    }

    @Override
    public void onGetArticleError(String msg) {
        // Falls back to the local copy. A null or zero local id means no row is known yet, so the
        // row is looked up first; otherwise the content passed in the Intent is used directly.
        if (article.id == null || article.id == 0) {
            DBUtils.getInstance().post(new GetDBArticleIdRequest(article) {
                @Override
                protected void onSuccess(Article s) {
                    super.onSuccess(s);
                    ModelActivity.this.article = s;
                    DraftUtils.getInstance().add(ModelActivity.this.article.id);
                    ModelActivity.this.model.setContent(ModelActivity.this.article.content);
                }
            });
        } else {
            DraftUtils.getInstance().add(article.id);
            model.setContent(article.content);
        }
    }

    /**
     * Upload results for the request started in onEvent arrive here and are ignored.
     */
    @Override
    public void onError(String err) {

    }

    @Override
    public void onSuccess(Article article, boolean showAdd) {

    }

    @Override
    protected boolean hideTitle() {
        return true;
    }

    @Override
    public int getLeftIcon() {
        return R.drawable.ic_menu_camera;
    }

    /**
     * Returns the first double-quoted value that begins with http. For a tag like img
     * src="http..." alt="x", it returns the text after the opening quote up to the next quote. It
     * returns "" for an empty tag, when there is no such value, or when the closing quote is
     * missing.
     */
    private static String getImageUrl(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return "";
        }
        try {
            int httpIndex = tag.indexOf("\"http");
            if (httpIndex != -1) {
                String imgUrl = tag.substring(httpIndex + 1);
                if (imgUrl.indexOf("\"") != -1) {
                    return imgUrl.substring(0, imgUrl.indexOf("\""));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Builds the article from the Model's params and stores it in init, and onSuccess receives the
     * stored article. The weak reference does not keep the activity alive while the request is
     * pending.
     */
    private static class UpdateDBRequest extends BaseDBRequest<Article> {
        protected WeakReference<ModelActivity> activityRef;
        private Article article;
        private List<HtmlNodeParam> params;
        private boolean isFinish = false;

        public UpdateDBRequest(ModelActivity activity, Article article, List<HtmlNodeParam>
                params, boolean isFinish) {
            this.isFinish = isFinish;
            this.article = article;
            this.params = params;
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Article init() {
            // Content and summary fields are rebuilt before the lookup, so whichever row matches
            // receives the fresh data.
            setContent();
            ArticleDao dao = DBUtils.getInstance().getArticleDao();
            article.setLocalType(1);

            // Clearing the greenDAO session drops cached entities, so the query reads the stored
            // rows rather than in-memory copies.
            DBUtils.getInstance().getSession().clear();

            List<Article> result;
            // The row is found by server articleId when there is one, and otherwise by local id. A
            // found row's non-zero id is reused, so the save replaces that row instead of adding a
            // new one.
            if (TextUtils.isEmpty(article.articleId)) {
                result = dao.queryBuilder().where(ArticleDao.Properties.Id.eq(article.id)).build().list();
            } else {
                result = dao.queryBuilder().where(ArticleDao.Properties.ArticleId.eq(article.articleId)).build().list();
            }

            if (result != null && result.size() > 0) {
                Article a = result.get(0);
                if (a != null && a.getId() != null && a.getId() != 0) {
                    article.setId(a.getId());
                }
                // A -1 id left over from a placeholder becomes null, so insertOrReplace assigns a
                // real key.
                if (article.getId() == -1L) {
                    article.setId(null);
                }
            }

            long now = System.currentTimeMillis();
            // localUpdateTime never moves backwards: it takes the larger of now and the stored
            // time.
            article.setLocalUpdateTime(now > article.localUpdateTime ? now : article
                    .localUpdateTime);
            DBUtils.getInstance().getSession().clear();
            // newDraftCreated fires only when this insert created a new row. For example, a null
            // id whose insert returns 42 reports 42.
            boolean hadNoId = article.getId() == null;
            long id = dao.insertOrReplace(article);
            if (id != 0 && id != -1L && hadNoId) {
                newDraftCreated(id);
            }
            article.setId(id);
            return article;
        }

        private void newDraftCreated(long id) {
            AppUtils.getInstance().newDraftCreated(id);
        }

        @Override
        protected void onError(String msg) {

        }

        @Override
        protected void onSuccess(Article article) {
            // The onStop save (isFinish true) shows a saved toast unless the id is -1, and other
            // saves register the id with DraftUtils. The activity is updated only if it is still
            // alive and not finishing; clearing the changed flag stops onPause and onStop from
            // saving the same content again.
            if (article.id != -1L && isFinish) {
                ToastUtils.showShort("文章已保存至草稿箱");
            }
            if (!isFinish) {
                DraftUtils.getInstance().add(article.getId());
            }
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            activityRef.get().article = article;
            activityRef.get().model.setDataChanged(false);
        }

        /**
         * Fills in author fields, using stored preferences when no user is logged in, and a
         * template id that falls back to the default. The content is the Model's before part, then
         * each param's toString, then its after part. The summary fields are reset to empty first,
         * so they keep only what this pass finds.
         */
        private void setContent() {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            User user = DBUtils.getInstance().getUser();
            article.setCustomerId(user == null ? SharedPreferenceUtil.getInstance().getString("customerId", "") : user.getCustomerId());
            article.setHeadImgUrl(user == null ? "" : user.getHeadImgUrl());
            article.setNickname(user == null ? "" : user.getNickname());
            article.setTemplateId(TextUtils.isEmpty(article.templateId) ? SharedPreferenceUtil.getInstance().getString("default_template_id", "") : article.templateId);
            StringBuilder content = new StringBuilder();
            content.append(activityRef.get().getBeforeContent());
            for (int i = 0; i < params.size(); i++) {
                content.append(params.get(i).toString());
            }
            content.append(activityRef.get().getAfterContent());
            article.setContent(content.toString());

            long now = System.currentTimeMillis();
            article.setLocalUpdateTime(now > article.localUpdateTime ? now : article
                    .localUpdateTime);

            article.setTitle("");
            article.setCoverUrl("");
            article.setIllustration("");
            article.setDesc("");
            StringBuilder shortContent = new StringBuilder();
            boolean hasCover = false;
            boolean hasFigure = false;
            for (int i = 0; i < params.size(); i++) {
                HtmlNodeParam node = params.get(i);
                // The length is checked before appending, so the description can go past 500. For
                // example, at 480 characters a 100-character paragraph brings it to 580, and then
                // appending stops.
                if (shortContent.length() < 500) {
                    String psValue = node.getPlaintText();
                    if (!TextUtils.isEmpty(psValue) && !node.getTag().startsWith("h1")) {
                        shortContent.append(psValue + "\n");
                    }
                }
                // Each h1 overwrites the title, so the last one wins. Each header with an img
                // child overwrites the cover, while only the first figure with an img sets the
                // illustration.
                if (node.getTag().startsWith("h1")) {
                    article.setTitle(node.getPlaintText().trim());
                } else if (node.getTag().startsWith("header")) {
                    for (HtmlNodeParam p : node.getChilds()) {
                        if (p.getTag().startsWith("img")) {
                            String value = getImageUrl(p.getTag());
                            article.setCoverUrl(value);
                            hasCover = true;
                            break;
                        }
                    }
                } else if (node.getTag().startsWith("figure") && !hasFigure) {
                    for (HtmlNodeParam p : node.getChilds()) {
                        if (p.getTag().startsWith("img")) {
                            String value = getImageUrl(p.getTag());
                            article.setIllustration(value);
                            hasFigure = true;
                            break;
                        }
                    }
                }
            }
            if (!hasCover) {
                article.setCoverUrl("");
            }
            if (!hasFigure) {
                article.setIllustration("");
            }
            article.setDesc(shortContent.toString());
        }
    }


    /**
     * Inserts an empty local draft row with type 1, local type 2, the default template and the
     * current user's details. The row id returned by the insert replaces the -1 set before it.
     */
    private static class AddNewArticleDBRequest extends BaseDBRequest<Article> {
        private WeakReference<ModelActivity> activityRef;

        public AddNewArticleDBRequest(ModelActivity activity, List<HtmlNodeParam> params) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Article init() {
            Article article = new Article();
            DBUtils.getInstance().getSession().clear();
            article.setId(new Long(-1));
            DBUtils.getInstance().getSession().clear();
            ArticleDao dao = DBUtils.getInstance().getArticleDao();
            DBUtils.getInstance().getSession().clear();

            User user = DBUtils.getInstance().getUser();
            article.setCustomerId(user == null ? SharedPreferenceUtil.getInstance().getString("customerId", "") : user.getCustomerId());
            article.setHeadImgUrl(user == null ? "" : user.getHeadImgUrl());
            article.setNickname(user == null ? "" : user.getNickname());
            article.setTemplateId(SharedPreferenceUtil.getInstance().getString("default_template_id", ""));
            article.setType(1);


            article.setLocalUpdateTime(System.currentTimeMillis());
            article.setLocalType(2);

            DBUtils.getInstance().getSession().clear();
            long id = dao.insertOrReplace(article);
            article.setId(id);
            return article;
        }

        @Override
        protected void onError(String msg) {

        }

        @Override
        protected void onSuccess(Article article) {
            // Does nothing if the activity is gone or finishing; otherwise it adopts the new row
            // and registers its id with DraftUtils.
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            activityRef.get().article = article;
            DraftUtils.getInstance().add(article.id);
        }
    }
}
