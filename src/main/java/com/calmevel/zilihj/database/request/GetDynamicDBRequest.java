/*
 * Reads one page of notices, newest OperatorTime first, and folds consecutive notices into
 * DynamicEntity groups. init walks the page in order and compares each notice with the last group
 * built: a different type always opens a new group, while a notice of the same type either joins
 * that group through addDynamic or opens a new one through addNewDynamic, depending on per-type
 * rules. rowCount records how many rows the page read before grouping, and subclasses receive the
 * grouped list through onSuccess.
 */
package com.calmevel.zilihj.database.request;

import android.text.TextUtils;

import com.calmevel.zilihj.component.light.messagepage.DynamicEntity;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.Dynamic;
import com.calmevel.zilihj.database.DynamicDao;

import java.util.ArrayList;
import java.util.List;

public abstract class GetDynamicDBRequest extends BaseDBRequest<ArrayList<DynamicEntity>> {

    /**
     * pageStart is passed to offset(), so it counts rows, not pages: the third page of 20 starts
     * at 40.
     */
    private int pageStart;
    private int pageSize;
    /** Notices read for this page before grouping; fewer than pageSize means the last page. */
    protected int rowCount;

    public GetDynamicDBRequest(int pageStart, int pageSize) {
        this.pageStart = pageStart;
        this.pageSize = pageSize;
    }

    @Override
    protected ArrayList<DynamicEntity> init() {

        DynamicDao dynamicCacheDao = DBUtils.getInstance().getDynamicCacheDao();
        DBUtils.getInstance().getSession().clear();

        List<Dynamic> dynamicList = dynamicCacheDao.queryBuilder()
                .orderDesc(DynamicDao.Properties.OperatorTime)
                .offset(pageStart)
                .limit(pageSize)
                .list();
        // Grouping only looks inside this page, so a run of similar notices split across two pages
        // becomes two groups.
        rowCount = dynamicList.size();

        /* 加入合併邏輯 */
        ArrayList<DynamicEntity> cacheList = null;

        // With no rows, cacheList stays null and init returns null rather than an empty list.
        if (dynamicList != null && dynamicList.size() > 0) {
            cacheList = new ArrayList<>();
            int size = dynamicList.size();
            for (int i = 0; i < size; i++) {
                Dynamic dynamic = dynamicList.get(i);
                // startNoticeId is replaced on the entity itself when TextUtils reports it empty,
                // so later readers never find null there.
                if (TextUtils.isEmpty(dynamic.startNoticeId)) {
                    dynamic.startNoticeId = "";
                }
                // i > 0 ensures cacheList already holds a group. A notice with null noticeTypes
                // never reaches the switch, because group types are never null and equals(null) is
                // false.
                if (i > 0 && cacheList.get(cacheList.size() - 1).type.equals(dynamic.noticeTypes)) {
                    /* 同类型消息 */
                    switch (dynamic.noticeTypes) {
                        case "in_topic":
                        case "selection_article":
                            addNewDynamic(cacheList, dynamic);
                            break;
                        case "comment":
                        case "comment_at":
                        case "favorite_article":
                        case "pay_article":
                            // The URL is compared with the first notice of the last group, so each
                            // notice merged here shares the group head's article URL; an empty URL
                            // always opens a new group.
                            if (!TextUtils.isEmpty(dynamic.articleDetailUrl) && dynamic.articleDetailUrl.equals(cacheList.get(cacheList.size() - 1).data.get(0).articleDetailUrl)) {
                                addDynamic(cacheList.get(cacheList.size() - 1).data, dynamic);
                            } else {
                                /* 内容ID 不等于上一条ID，新建一條 */
                                addNewDynamic(cacheList, dynamic);
                            }
                            break;
                        case "follower":
                            // Consecutive follower notices always go into one group; addDynamic
                            // drops those from an operator already in it.
                            addDynamic(cacheList.get(cacheList.size() - 1).data, dynamic);
                            break;
                        case "publication_user":
                            // Same rule as the article types, keyed on publicationId of the
                            // group's first notice.
                            if (!TextUtils.isEmpty(dynamic.publicationId) && dynamic.publicationId.equals(cacheList.get(cacheList.size() - 1).data.get(0).publicationId)) {
                                addDynamic(cacheList.get(cacheList.size() - 1).data, dynamic);
                            } else {
                                addNewDynamic(cacheList, dynamic);
                            }
                            break;
                        // publication_pass, in_topic, selection_article and unknown types each get
                        // their own group even when repeated back to back.
                        case "publication_pass":
                            addNewDynamic(cacheList, dynamic);
                            break;
                        default:
                            addNewDynamic(cacheList, dynamic);
                            break;
                    }

                } else {
                    /* 不同類型消息 */
                    addNewDynamic(cacheList, dynamic);
                }

            }
        }

        // Example: five rows, comment (url X), comment (url X), follower (operator 7), follower
        // (operator 7), in_topic, yield three groups: [comment, comment], [follower] with the
        // duplicate dropped, and [in_topic]. rowCount stays 5.
        return cacheList;
    }


    /**
     * The group type is the notice's type, or the empty string when that is null or empty, so the
     * type compared in init is never null.
     */
    private void addNewDynamic(ArrayList<DynamicEntity> cacheList, Dynamic dynamic) {
        DynamicEntity cacheEntity = new DynamicEntity();
        cacheEntity.type = TextUtils.isEmpty(dynamic.noticeTypes) ? "" : dynamic.noticeTypes;
        cacheEntity.data = new ArrayList<>();
        cacheEntity.data.add(dynamic);
        cacheList.add(cacheEntity);
    }

    /* 合併相同類型通知 */
    private void addDynamic(ArrayList<Dynamic> dynamics, Dynamic dynamic) {
        // For the three types listed, a notice whose operatorId already appears in the group is
        // dropped, so each operator is counted once. Notices of type comment, comment_at and
        // pay_article are always appended.
        switch (dynamic.noticeTypes) {
            case "favorite_article":
            case "follower":
            case "publication_user":
                //筛选重复數據
                boolean needAdd = true;
                for (Dynamic temp : dynamics) {
                    if (temp.operatorId.equals(dynamic.operatorId)) {
                        needAdd = false;
                        break;
                    }
                }
                if (needAdd) {
                    dynamics.add(dynamic);
                }
                break;
            default:
                dynamics.add(dynamic);
                break;
        }
    }


    @Override
    protected abstract void onError(String error);

    @Override
    protected abstract void onSuccess(ArrayList<DynamicEntity> list);

}
