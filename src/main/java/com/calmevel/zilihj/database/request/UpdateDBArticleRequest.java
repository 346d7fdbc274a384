/*
 * Saves an Article, merging it with a stored copy when one matches: the lookup uses articleId when
 * that is set, and the local id otherwise. When the stored row has a usable id, the incoming
 * article takes that id and its localType. It also keeps the stored tag names and content where
 * its own are empty, and its localUpdateTime never moves backwards. The id returned by
 * insertOrReplace is written back, and the same object is returned.
 */
package com.calmevel.zilihj.database.request;

import android.text.TextUtils;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.ArticleDao;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;

import java.util.List;

public class UpdateDBArticleRequest extends BaseDBRequest<Article> {

    private Article article;

    public UpdateDBArticleRequest(Article article) {
        this.article = article;
    }

    @Override
    protected Article init() {

        // A null article returns null and touches nothing.
        if (article == null) {
            return null;
        }

        ArticleDao articleDao = DBUtils.getInstance().getArticleDao();

        DBUtils.getInstance().getSession().clear();
        List<Article> dbArticles;

        // With no articleId, the match falls back to the local primary key.
        if(TextUtils.isEmpty(article.articleId)){
            dbArticles = articleDao.queryBuilder().where(ArticleDao.Properties.Id.eq(article.id)).build().list();
        }else{
            dbArticles = articleDao.queryBuilder().where(ArticleDao.Properties.ArticleId.eq(article.articleId)).build().list();
        }

        if (dbArticles != null && dbArticles.size() > 0) {

            Article existedArticle = dbArticles.get(0);
            // A stored id of null, 0 or -1 counts as unusable, so the article is written with a
            // null id and takes the row id returned at the end.
            if (existedArticle.getId() == null || existedArticle.getId() == 0 || existedArticle.getId() == -1) {
                article.setId(null);
            } else {
                article.setId(existedArticle.getId());

                article.setLocalType(existedArticle.getLocalType());

                // Stored tag names survive only when the incoming ones are empty.
                if (TextUtils.isEmpty(article.tagNamesReserved) && !TextUtils.isEmpty(existedArticle.tagNamesReserved)) {
                    article.setTagNamesReserved(existedArticle.tagNamesReserved);
                }
                // The update time is the later of the clock and the stored time. For example, a
                // stored time of 5000 with a clock of 4000 keeps 5000, while a clock of 6000 gives
                // 6000.
                long currentTimeMillis = System.currentTimeMillis();
                if (existedArticle.localUpdateTime > currentTimeMillis) {
                    currentTimeMillis = existedArticle.localUpdateTime;
                }
                article.setLocalUpdateTime(currentTimeMillis);

                if (TextUtils.isEmpty(article.content)){
                    article.setContent(existedArticle.getContent());
                }
            }
        }

        DBUtils.getInstance().getSession().clear();
        // insertOrReplace returns the row id, which becomes the article's id so the caller sees
        // the key actually stored.
        long articleIds = articleDao.insertOrReplace(article);

        article.setId(articleIds);

        return article;
    }

    @Override
    protected void onSuccess(Article result) {

    }

    @Override
    protected void onError(String msg) {

    }
}
