/*
 * Loads one Article by primary key and reports it to a listener held through a WeakReference, so a
 * pending request does not keep the listener alive. A missing row is reported as the error "Empty
 * Id".
 */
package com.calmevel.zilihj.database.request;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.ArticleDao;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;

import java.lang.ref.WeakReference;

public class GetDBArticleDetailRequest extends BaseDBRequest<Article> {

    private long id;
    /**
     * Once the listener has been garbage-collected, both callbacks return without notifying
     * anyone.
     */
    private WeakReference<GetDBArticleDetailListener> w;

    public GetDBArticleDetailRequest(GetDBArticleDetailListener w, long id){
        this.id = id;
        this.w =new WeakReference<>(w);
    }

    @Override
    protected Article init() {
        // unique() returns null when no row has this id, which onSuccess turns into the error
        // callback.
        return DBUtils.getInstance().getArticleDao().queryBuilder().where(ArticleDao.Properties.Id.eq(id)).unique();
    }

    @Override
    protected void onSuccess(Article article) {
        if (w != null && w.get() != null) {
            if(article == null){
                w.get().onGetDBArticleDetailError("Empty Id");
            }else{
            w.get().onGetDBArticleDetailSuccess(article);}
        }
    }

    @Override
    protected void onError(String error) {
        if (w != null && w.get() != null) {
            w.get().onGetDBArticleDetailError(error);
        }
    }

}
