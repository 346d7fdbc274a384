/*
 * Stores a content string under an api key in the DBCache table. It looks up the first row whose
 * Api equals the key; if one exists, it overwrites that row's content and updates it, and
 * otherwise it inserts a new row. All the work happens in init, which returns true on both paths,
 * and the callbacks are empty.
 */
package com.calmevel.zilihj.database.request;

import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBCacheDao;
import com.calmevel.zilihj.database.DBUtils;

import java.util.List;

public class InsertDBCacheRequest extends BaseDBRequest<Boolean> {

    private String api;
    private String content;

    public InsertDBCacheRequest(String api, String content) {
        this.api = api;
        this.content = content;
    }

    @Override
    protected final Boolean init() {

        DBCacheDao dbCacheDao = DBUtils.getInstance().getDBCacheDao();

        // Clearing the session first makes the lookup read stored rows rather than entities
        // already held by the session.
        DBUtils.getInstance().getSession().clear();
        List<DBCache> results = dbCacheDao.queryBuilder().where(DBCacheDao.Properties.Api.eq(api)).list();

        // Only the first match is used; a null or empty result means no row exists yet for this
        // api.
        DBCache dbCache = (results == null || results.size() == 0) ? null : results.get(0);

        DBUtils.getInstance().getSession().clear();

        // Updating the found entity keeps its existing key, so the api never gets a second row.
        if (dbCache != null) {
            dbCache.content = content;
            dbCacheDao.update(dbCache);

        } else {
            dbCache = new DBCache(api, content);
            dbCacheDao.insertOrReplace(dbCache);
        }

        return true;
    }

    @Override
    protected void onSuccess(Boolean result) {

    }

    @Override
    protected void onError(String msg) {

    }
}
