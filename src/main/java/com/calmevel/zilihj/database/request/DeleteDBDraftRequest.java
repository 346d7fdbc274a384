/*
 * Deletes one article row from the local draft table unless its id is null, 0 or -1. It returns
 * false only when no article was given.
 */
package com.calmevel.zilihj.database.request;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;

public class DeleteDBDraftRequest extends BaseDBRequest<Boolean>{

    private Article article;

    public DeleteDBDraftRequest(Article article){
        this.article = article;
    }

    @Override
    protected Boolean init() {
        /*--------草稱删除數據 -------- */
        if(article == null){
            return false;
        }
        // The session is cleared first so cached Article instances are dropped. In the check
        // below, the null test must come first because the Long id is unboxed for the 0 and -1
        // comparisons.
        DBUtils.getInstance().getSession().clear();
        //不是默認的草稿
        if(article.getId() != null && article.getId() != 0 && article.getId() != -1){
            //刪除本地草稿
            DBUtils.getInstance().getArticleDao().delete(article);
        }
        // Articles whose ids are skipped still return true.
        return true;
    }

    @Override
    protected void onSuccess(Boolean aBoolean) {

    }

    @Override
    protected void onError(String error) {

    }

}
