/*
 * Empties the dynamic, article, cache and user tables through their DAOs, one after another, and
 * returns true; the success and error callbacks do nothing.
 */
package com.calmevel.zilihj.database.request;

import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;

/* 清空全部緩存 */
public class DeleteAllDBDataRequest extends BaseDBRequest<Boolean> {

    @Override
    protected Boolean init() {
        DBUtils.getInstance().getDynamicCacheDao().deleteAll();
        DBUtils.getInstance().getArticleDao().deleteAll();
        DBUtils.getInstance().getDBCacheDao().deleteAll();
        DBUtils.getInstance().getUserDao().deleteAll();
        return true;
    }

    @Override
    protected void onSuccess(Boolean aBoolean) {

    }

    @Override
    protected void onError(String error) {

    }

}
