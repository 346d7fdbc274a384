/*
 * Makes sure the given Article is stored as a draft and returns it with its row id set. If a
 * stored draft matches the empty ArticleId query, the given article takes over that row's id and
 * tag names, keeps the later of the row's two timestamps, and is written over it. Otherwise the
 * article is inserted as a new row.
 */
package com.calmevel.zilihj.database.request;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.ArticleDao;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;

import java.util.List;

public class GetDBArticleIdRequest extends BaseDBRequest<Article> {

    private Article r;

    public GetDBArticleIdRequest(Article r){
        this.r = r;
    }

    @Override
    protected Article init() {
        ArticleDao articleDao = DBUtils.getInstance().getArticleDao();
        DBUtils.getInstance().getSession().clear();
        //查找默認的草稿编号
        Article defaultArticle = null;
        DBUtils.getInstance().getSession().clear();


        //取 articleId 為空的第一份草稿
        List<Article> articles = articleDao.queryBuilder().where(ArticleDao.Properties.ArticleId.eq("")).build().list();
        if(articles != null && articles.size() > 0) {
            defaultArticle = articles.get(0);
        }
        DBUtils.getInstance().getSession().clear();

        //本地草稿
        if(defaultArticle == null){
            //如果 id 沒有找到，新建一個草稿
            long id = articleDao.insertOrReplace(r);
            r.setId(id);
        }else{
            //本地草稿的更新时间
            r.setLocalUpdateTime(defaultArticle.getLocalUpdateTime()>defaultArticle.getUpdateTime()?
                    defaultArticle.getLocalUpdateTime():defaultArticle.getUpdateTime());
            //表單默認内容
            r.setId(defaultArticle.getId());
            // The timestamp set above keeps the larger value: for example, localUpdateTime 500 and
            // updateTime 300 give 500. Tag names are then carried over from the stored draft.
            r.setTagNamesReserved(defaultArticle.getTagNamesReserved());
            //取消上次草稿删除异常
            r.setLocalType(0);

            // Because r now carries the stored draft's id, insertOrReplace overwrites that row
            // rather than adding one.
            long id = articleDao.insertOrReplace(r);
            r.setId(id);
        }
        return r;
    }

    @Override
    protected void onSuccess(Article article) {

    }

    @Override
    protected void onError(String error) {

    }

}
