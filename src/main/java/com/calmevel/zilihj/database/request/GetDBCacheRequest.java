/*
 * Looks up the DBCache row whose Api column equals the given api string, after clearing the
 * session so a fresh instance is read from the table. init is final, so subclasses only handle the
 * result or the error.
 */
package com.calmevel.zilihj.database.request;

import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBCacheDao;
import com.calmevel.zilihj.database.DBUtils;

public abstract class GetDBCacheRequest extends BaseDBRequest<DBCache> {

    private String api;

    public GetDBCacheRequest(String api){
        this.api = api;
    }

    @Override
    protected final DBCache init() {
        DBCacheDao dbCacheDao = DBUtils.getInstance().getDBCacheDao();
        /* 查詢前先清空會話緩存 */
        DBUtils.getInstance().getSession().clear();
        // Returns null when nothing is cached for this api.
        return dbCacheDao.queryBuilder().where(DBCacheDao.Properties.Api.eq(api)).unique();
    }

    @Override
    protected abstract void onSuccess(DBCache dbCache);

    @Override
    protected abstract void onError(String error);

}
