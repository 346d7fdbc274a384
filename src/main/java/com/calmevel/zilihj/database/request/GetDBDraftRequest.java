/*
 * Lists local drafts from the article table, leaving out rows with Type 2, LocalType 3 or Id -1.
 * Results are ordered newest first by LocalVersion and then by LocalUpdateTime. The callbacks are
 * empty.
 */
package com.calmevel.zilihj.database.request;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.ArticleDao;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;

import java.util.List;

public class GetDBDraftRequest extends BaseDBRequest<List<Article>>{

    @Override
    protected List<Article> init() {
        /* 查詢前先清空會話緩存 */
        DBUtils.getInstance().getSession().clear();
        // All three where conditions must hold, so a row matching any one excluded value is
        // dropped. LocalUpdateTime only breaks ties between rows with equal LocalVersion.
        return DBUtils.getInstance().getArticleDao().queryBuilder()
                .where(ArticleDao.Properties.Type.notEq(2),
                        ArticleDao.Properties.LocalType.notEq(3),
                        ArticleDao.Properties.Id.notEq(-1))
                .orderDesc(ArticleDao.Properties.LocalVersion,ArticleDao.Properties.LocalUpdateTime).build()
                .list();
    }

    @Override
    protected void onSuccess(List<Article> articleList) {

    }

    @Override
    protected void onError(String error) {

    }

}
