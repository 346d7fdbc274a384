/*
 * Turns a local Article into a save-draft request, sending its fields plus the customer ID, token
 * and other values from shared preferences, to the path that getUrl returns. When the server
 * answers, onSuccess posts a database task that finds the local row matching the returned
 * articleId, or falls back to the article passed in. That task then deletes the row or copies the
 * server's URLs into it and saves it. Results and failures reach the UploadArticleListener, and
 * the three error paths each send their own message.
 */
package com.calmevel.zilihj.model.draft;

import android.text.TextUtils;

import com.calmevel.zilihj.component.light.commen.UploadArticleListener;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.ArticleDao;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.JsonParser;
import com.calmevel.zilihj.responseentity.ArticleResponse;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

import java.util.List;

/**
 * 上传草稿
 */
public class UploadDraftRequest extends BaseRequest<UploadArticleListener, ArticleResponse> {

    /**
     * True only when action is 1; it decides whether the saved row's type becomes 2, and it is
     * passed on to the listener.
     */
    private boolean isPublish;

    /**
     * Used as the database row when no stored row has the articleId that the server returns.
     */
    private Article localArticle;
    private UploadArticleListener articleListener;

    public UploadDraftRequest(UploadArticleListener articleListener, Article article, int action) {
        super(articleListener);
        this.localArticle = article;
        this.isPublish = action == 1;
        this.articleListener = articleListener;
        putParam("coverUrl", article.coverUrl);
        putParam("illustration", article.illustration);
        putParam("title", article.title);

        putParam("action", String.valueOf(action));
        putParam("customerId", SharedPreferenceUtil.getInstance().getString("customerId", ""));

        // A non-empty local templateId wins; otherwise the stored default is sent if it is
        // non-empty; if both are empty, no templateId parameter is sent.
        if (TextUtils.isEmpty(article.templateId)) {
            String defaultTemplateId = SharedPreferenceUtil.getInstance().getString("default_template_id", "");
            if (!TextUtils.isEmpty(defaultTemplateId)) {
                //如果本地templateId为空,默认templateId不为空那么使用默认templateId
                putParam("templateId", defaultTemplateId);
            }
        } else {
            //本地不为空,使用本地templateId
            putParam("templateId", article.templateId);
        }

        // A version of 0 is left out of the request rather than sent as "0".
        if (article.version != 0) {
            putParam("version", String.valueOf(article.version));
        }

        putParam("token", SharedPreferenceUtil.getInstance().getString("token", ""));

        // An empty articleId is left out of the request.
        if (!TextUtils.isEmpty(article.articleId))
            putParam("articleId", article.articleId);

        putParam("timestamp", String.valueOf(System.currentTimeMillis()));
        putParam("desc", article.desc);
        putParam("content", article.content);
        putParam("device", "android");
        putParam("condition", article.condition);
        putParam("origin", article.origin);

        String tagNamesReserved = article.tagNamesReserved;

        if (!TextUtils.isEmpty(tagNamesReserved)) {
            LogUtil.e(JsonParser.GSON.toJson(tagNamesReserved.split(",")) + "====");
            putParam("tagNames", tagNamesReserved.split(","));
        }


        putParam("isSendMns", String.valueOf(1));
    }

    @Override
    protected void onSuccess(final ArticleResponse baseResponse) {
        // The inner request's init does the database work, and its onSuccess and onError forward
        // the outcome to articleListener.
        DBUtils.getInstance().post(new BaseDBRequest<Article>() {

            @Override
            protected Article init() {
                Article article = baseResponse.data;
                ArticleDao articleDao = DBUtils.getInstance().getArticleDao();
                // Only the first row matching the server's articleId is used.
                List<Article> list = articleDao.queryBuilder().where(ArticleDao.Properties.ArticleId.eq(article.articleId)).build().list();
                if (list != null && list.size() > 0) {
                    Article temp = list.get(0);

                    // A delTag of 1 deletes the matched row and returns null, so the listener's
                    // onSuccess receives a null article.
                    if (article.delTag == 1) {//删除、关闭
                        articleDao.delete(temp);
                        return null;
                    } else {
                        if (isPublish) {
                            temp.setType(2);
                        }
                        temp.setArticleId(article.articleId);
                        temp.setDetailUrl(article.detailUrl);
                        temp.setDraftUrl(article.draftUrl);
                        temp.setLinkCopy(article.linkCopy);
                        temp.setShareUrl(article.shareUrl);
                        temp.setSinaTitle(article.sinaTitle);
                        temp.setWeiboShareUrl(article.weiboShareUrl);
                        // insertOrReplace returns the row ID, which is written back so the
                        // returned object carries its stored ID.
                        temp.setId(articleDao.insertOrReplace(temp));
                        return temp;
                    }
                }

                // With no matching stored row, the same delete-or-update rules are applied to
                // localArticle.
                if (article.delTag == 1) {//删除、关闭
                    articleDao.delete(localArticle);
                    return null;
                } else {
                    if (isPublish) {
                        localArticle.setType(2);
                    }
                    localArticle.setArticleId(article.articleId);
                    localArticle.setDetailUrl(article.detailUrl);
                    localArticle.setDraftUrl(article.draftUrl);
                    localArticle.setLinkCopy(article.linkCopy);
                    localArticle.setShareUrl(article.shareUrl);
                    localArticle.setSinaTitle(article.sinaTitle);
                    localArticle.setWeiboShareUrl(article.weiboShareUrl);
                    long added = articleDao.insertOrReplace(localArticle);
                    localArticle.setId(added);
                    return localArticle;
                }
            }

            @Override
            protected void onSuccess(Article article) {
                if (articleListener != null) {
                    articleListener.onSuccess(article, isPublish);
                }
            }

            @Override
            protected void onError(String msg) {
                if (articleListener != null) {
                    // Any database failure reaches the listener as this fixed message, and msg is
                    // dropped.
                    articleListener.onError("数据异常，请稍后再试");
                }
            }
        });
    }

    @Override
    protected void onError(String msg) {//网络异常
        if (articleListener != null) {
            articleListener.onError("网络异常，请稍后再试");
        }
    }

    @Override
    protected void onCodeError(ArticleResponse baseResponse) {
        // When the server rejects the request by its response code, its own desc text is passed
        // on.
        if (articleListener != null) {
            articleListener.onError(baseResponse.desc);
        }
    }


    @Override
    protected Class<ArticleResponse> getClazz() {
        return ArticleResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/article/save_draft";
    }
}
