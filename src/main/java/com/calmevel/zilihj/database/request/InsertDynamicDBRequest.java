/*
 * Saves a batch of Dynamic rows, stamping each with the given noticeId, or empties the Dynamic
 * table when the batch is null or empty. init returns true on both paths, and the callbacks are
 * empty.
 */
package com.calmevel.zilihj.database.request;

import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.Dynamic;
import com.calmevel.zilihj.database.DynamicDao;

import java.util.List;

public class InsertDynamicDBRequest extends BaseDBRequest<Boolean> {

    private List<Dynamic> entities;
    private String        noticeId;

    public InsertDynamicDBRequest(List<Dynamic> entities, String noticeId) {
        this.entities = entities;
        this.noticeId = noticeId;
    }

    @Override
    protected Boolean init() {

        DBUtils.getInstance().getSession().clear();
        DynamicDao dynamicCacheDao = DBUtils.getInstance().getDynamicCacheDao();

        // A null or empty list deletes every row instead of writing nothing. With a non-empty
        // list, rows not in the list are left in place.
        if (entities == null || entities.size() == 0) {
            dynamicCacheDao.deleteAll();
            return true;
        }

        int size = entities.size();
        // Every entity gets the same noticeId. The caller's objects are changed in place before
        // they are written.
        for (int index = 0; index < size; index++) {
            entities.get(index).startNoticeId = noticeId;
        }
        // Writes all entities in one transaction, and rows that share a key are replaced.
        dynamicCacheDao.insertOrReplaceInTx(entities);

        return true;
    }

    @Override
    protected void onSuccess(Boolean result) {

    }

    @Override
    protected void onError(String msg) {

    }
}
