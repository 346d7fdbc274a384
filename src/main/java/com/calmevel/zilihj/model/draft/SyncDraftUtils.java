/*
 * Brings the local drafts up to date with the server and returns the merged list. startSync reads
 * every local article that has a server articleId. getServerData then sends their ids and
 * versions, and InsertDBDraftRequest merges the returned rows into the database before it queries
 * the list it hands to the SyncListener. When the server call fails, the merge is skipped and the
 * same query runs on local data alone, so the listener still gets a list.
 */
package com.calmevel.zilihj.model.draft;

import com.calmevel.zilihj.component.light.commen.UploadArticleListener;
import com.calmevel.zilihj.database.Article;
import com.calmevel.zilihj.database.ArticleDao;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.net.HttpUtils;
import com.calmevel.zilihj.responseentity.ArticlesResponse;
import com.calmevel.zilihj.responseentity.Category;
import com.calmevel.zilihj.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 同步草稿帮助类，将本地草稿id和版本号提交给后台，并用返回的数据更新本地数据
 */
public class SyncDraftUtils {

    //草稿箱数据库刷新key
    public static String DB_VERSION = "draft_db_version";

    /**
     * When no user is logged in, nothing is synced and the listener's onError is called at once.
     */
    public static void startSync(SyncListener listener) {
        if (Utils.isUserLogined()) {
            DBUtils.getInstance().post(new BaseDBRequest<List<Article>>() {
                @Override
                protected List<Article> init() {
                    ArticleDao articleDao = DBUtils.getInstance().getArticleDao();
                    // Clearing the session makes the query read current rows instead of cached
                    // entities.
                    DBUtils.getInstance().getSession().clear();
                    //取所有在后台有id的数据
                    QueryBuilder<Article> queryBuilder = articleDao.queryBuilder().where(
                            ArticleDao.Properties.ArticleId.isNotNull());
                    List<Article> list = queryBuilder.build().list();
                    return list;
                }

                @Override
                protected void onSuccess(List<Article> data) {
                    // Continues on the network, reporting these local rows' ids and versions.
                    getServerData(data, listener);
                }

                @Override
                protected void onError(String msg) {

                }
            });
        } else {
            listener.onError("");
        }
    }


    private static class GetServerDataRequest extends BaseRequest<SyncListener, ArticlesResponse> {

        private SyncListener listener;

        public GetServerDataRequest(SyncListener listener, List<Body> body) {
            super(listener);
            this.listener = listener;
            // A page size of 100000 asks for all drafts in one response.
            putParam("pageSize", String.valueOf(100000));
            // With no local server ids, the body parameter is left out.
            if (body != null && body.size() > 0) {
                putParam("body", body);
            }
        }

        @Override
        protected void onSuccess(ArticlesResponse data) {
            // Server rows are merged in the database before the listener hears anything.
            DBUtils.getInstance().post(new InsertDBDraftRequest(listener, data.data.rows));
        }

        @Override
        protected void onError(String msg) {
            //取本地数据
            DBUtils.getInstance().post(new InsertDBDraftRequest(listener, null));
        }

        @Override
        protected void onCodeError(ArticlesResponse data) {
            //取本地数据
            DBUtils.getInstance().post(new InsertDBDraftRequest(listener, null));
        }

        @Override
        protected Class<ArticlesResponse> getClazz() {
            return ArticlesResponse.class;
        }

        @Override
        protected String getUrl() {
            return "/zi/user/creation_article";
        }
    }

    private static class InsertDBDraftRequest extends BaseDBRequest<List<Article>> {

        private List<Article> articles;
        private SyncListener listener;

        public InsertDBDraftRequest(SyncListener listener, List<Article> articles) {
            this.listener = listener;
            this.articles = articles;
        }

        @Override
        protected List<Article> init() {
            ArticleDao articleDao = DBUtils.getInstance().getArticleDao();
            if (articles != null && articles.size() != 0) {
                Article item;
                for (int i = 0; i < articles.size(); i++) {
                    item = articles.get(i);
                    if (item.type != 1 && item.type != 3) {
                        //非文章列表类型不需要处理
                        continue;
                    }
                    List<Article> localItems = articleDao.queryBuilder().where(
                            ArticleDao.Properties.ArticleId.eq(item.articleId)).build().list();
                    if (localItems != null && localItems.size() > 0) {
                        // A local row with localType 3 is never overwritten by the server copy.
                        if (localItems.get(0).localType == 3) {
                            continue;
                        }
                        //判断版本号，后台版本不低于本地时覆盖本地内容
                        if (item.version >= localItems.get(0).version) {
                            // The server copy replaces the local row but keeps its local id, its
                            // localType and the later of the two update times; e.g. server version
                            // 5 over local version 4 overwrites, while server version 3 under
                            // local version 4 uploads the local row instead.
                            item.setId(localItems.get(0).getId());
                            item.setLocalType(localItems.get(0).getLocalType());
                            item.setLocalUpdateTime(localItems.get(0).localUpdateTime > item.updateTime ? localItems.get(0).localUpdateTime : item.updateTime);

                            reserveTags(item);
                            articleDao.insertOrReplace(item);
                        } else {
                            //本地数据版本号大于后台版本号，取本地数据尝试上传
                            HttpUtils.getInstance().post(new UploadDraftRequest(new UploadArticleListener() {
                                // Both callbacks are empty, so the upload outcome does not change
                                // the result of this sync.
                                @Override
                                public void onSuccess(Article data, boolean sync) {
                                }

                                @Override
                                public void onError(String msg) {
                                }
                            }, localItems.get(0), 0));
                        }
                    } else {
                        // Articles new to this device start with localUpdateTime equal to the
                        // server update time.
                        item.setLocalUpdateTime(item.updateTime);
                        reserveTags(item);
                        articleDao.insertOrReplace(item);
                    }
                }
            }

            // Unlike the local load in DraftUtils, this list is ordered by localVersion first and
            // is not filtered for drafts being edited.
            QueryBuilder<Article> queryBuilder = articleDao.queryBuilder().where(
                    ArticleDao.Properties.Type.notEq(2), ArticleDao.Properties.LocalType.notEq(3),
                    ArticleDao.Properties.Id.notEq(-1))
                    .orderDesc(ArticleDao.Properties.LocalVersion,
                            ArticleDao.Properties.LocalUpdateTime);
            List<Article> list = queryBuilder.build().list();
            return list;
        }

        @Override
        protected void onSuccess(List<Article> data) {
            if (listener != null) {
                listener.onSuccess(data);
            }
        }

        @Override
        protected void onError(String msg) {
            if (listener != null) {
                listener.onError(msg);
            }
        }
    }

    /**
     * Keeps a server article's categorys as the tag names that the publish screen reads.
     */
    public static void reserveTags(Article item) {
        // Category names are joined by commas: a, b and c give "a,b,c"; with no categorys, the
        // reserved tags are left untouched.
        if (item.categorys != null && item.categorys.size() > 0) {
            StringBuilder tagBuilder = new StringBuilder();
            for (Category category : item.categorys) {
                tagBuilder.append(tagBuilder.length() == 0 ? category.name : ("," + category.name));
            }
            item.setTagNamesReserved(tagBuilder.toString());
        }
    }

    /**
     * 将本地文章id和版本号提交给服务器，获取草稿数据
     */
    private static void getServerData(List<Article> articles, SyncListener listener) {
        // Each local article adds one id and version pair; an empty list still sends the request,
        // just without a body.
        List<Body> body = new ArrayList<>();
        if (articles != null && articles.size() > 0) {
            for (Article item : articles) {
                Body itemBody = new Body();
                itemBody.version = item.version;
                itemBody.articleId = item.articleId;
                body.add(itemBody);
            }
        }
        HttpUtils.getInstance().post(new GetServerDataRequest(listener, body));
    }


    /**
     * One id and version pair sent in the body parameter.
     */
    private static class Body {
        public String articleId;
        public long version;
    }
}
