/*
 * Keeps one shared list of ids for articles being edited and loads the local draft list without
 * those articles. Callers add an id when editing starts and remove it when editing ends. isEditing
 * is checked both here and in the draft list's dealData to hide drafts that are being edited.
 */
package com.calmevel.zilihj.model.draft;

import android.text.TextUtils;

import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.ArticleDao;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 草稿更新帮助类
 */
public class DraftUtils {
    /**
     * Used as a set: add skips ids already present, so each id appears at most once.
     */
    private ArrayList<String> inEditingArticles = new ArrayList<>();
    private static DraftUtils instance;

    private DraftUtils() {
    }

    /**
     * Double-checked lazy creation of the single instance.
     */
    public static DraftUtils getInstance() {
        if (instance == null) {
            synchronized (DraftUtils.class) {
                if (instance == null) {
                    instance = new DraftUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 添加当前正在编辑的文章
     */
    public void add(Long articleId) {
        String keyId = articleId + "";
        if (TextUtils.isEmpty(keyId)) {
            return;
        }
        // Duplicate adds are ignored, so a single remove clears an id.
        if (inEditingArticles.indexOf(keyId) == -1) {
            inEditingArticles.add(keyId);
        }
        // The ids are joined only for the log, e.g. ids 12 and 15 log as "12,15,".
        StringBuilder stringBuilder = new StringBuilder();
        for (String item : inEditingArticles) {
            stringBuilder.append(item + ",");
        }
        LogUtil.e("ADD:" + articleId + "====LEFT:" + stringBuilder.toString());
    }

    /**
     * 移除正在编辑中的文章
     */
    public void remove(Long articleId) {
        String keyId = articleId + "";
        inEditingArticles.remove(keyId);
        StringBuilder stringBuilder = new StringBuilder();
        for (String item : inEditingArticles) {
            stringBuilder.append(item + ",");
        }
        LogUtil.e("REMOVE:" + articleId + "====LEFT:" + stringBuilder.toString());
    }

    /**
     * 判断当前文章是否正在编辑中
     */
    public boolean isEditing(Long articleId) {
        String keyId = articleId + "";
        return inEditingArticles.indexOf(keyId) != -1;
    }

    public void reset() {
        inEditingArticles.clear();
    }


    /**
     * 获取本地草稿列表，排除正在编辑中的文章
     */
    public void getLeftDraftsNum(GetDraftListener listener) {
        DBUtils.getInstance().post(new BaseDBRequest<List<Article>>() {
            @Override
            protected List<Article> init() {
                ArticleDao articleDao = DBUtils.getInstance().getArticleDao();
                // Clearing the session makes the query read current rows instead of cached
                // entities.
                DBUtils.getInstance().getSession().clear();
                // Same filters as the list built after a server sync, but ordered only by local
                // update time.
                QueryBuilder<Article> queryBuilder = articleDao.queryBuilder().where(
                        ArticleDao.Properties.Type.notEq(2),ArticleDao.Properties.LocalType.notEq(3), ArticleDao.Properties.Id.notEq(-1))
                        .orderDesc(ArticleDao.Properties.LocalUpdateTime);
                List<Article> list = queryBuilder.build().list();
                if(list!=null){
                    for(int i=0;i<list.size();i++){
                        Article item = list.get(i);
                        // Removing in place shifts later items left, so i steps back to recheck
                        // the same index: removing index 2 of 5 moves the old index 3 to index 2.
                        if(DraftUtils.getInstance().isEditing(item.id)){
                            list.remove(i);
                            i--;
                        }
                    }
                    return list;
                }
                return null;
            }

            @Override
            protected void onSuccess(List<Article> data) {
                if (listener != null) {
                    listener.onGetDraftSuccess(data);
                }
            }

            @Override
            protected void onError(String msg) {
                // A failed load reaches the listener as null, which dealData shows as the empty
                // placeholder.
                if (listener != null) {
                    listener.onGetDraftSuccess(null);
                }
            }
        });
    }

}
