/*
 * Schedules local reminder alarms and keeps their plan as one JSON row in the DBCache table under
 * DB_NOTIFY_API. On first launch, initAppSettings builds a plan with a first-enter reminder and a
 * three-day reminder. Later launches load the stored plan through GetNotifyRequest and re-arm it
 * in initLocalNotify; newDraftCreated loads it the same way, then sets or moves the draft
 * reminder. Each path arms AlarmManager with a broadcast to AlarmReceiver, using the type as
 * request code, and then writes the plan back with InsertNotifyRequest.
 */
package com.calmevel.zilihj.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBCache;
import com.calmevel.zilihj.database.DBCacheDao;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.net.JsonParser;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Description:
 * 进入应用之后一定会执行的一些逻辑
 */

public class AppUtils {

    /**
     * These alarm types are shared with AlarmReceiver. Each also serves as the PendingIntent
     * request code, and every intent here has the same component and action, so each type has at
     * most one pending alarm.
     */
    static final int TYPE_FIRST_ENTER = 7;
    static final int TYPE_NOT_LAUNCH_FOR_72_HOURS = 8;
    static final int TYPE_NEW_DRAFT_FOR_24_HOURS = 9;

    /**
     * Key of the DBCache row that holds the plan as JSON.
     */
    static final String DB_NOTIFY_API = "co.d.z.api.all";

    private AppUtils() {
    }

    private static AppUtils instance;

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from creating two instances.
     */
    public static AppUtils getInstance() {
        if (instance == null) {
            synchronized (AppUtils.class) {
                if (instance == null) {
                    instance = new AppUtils();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化应用一些必要设置
     */
    public void initAppSettings() {
        // The flag defaults to true, so a fresh install takes the first-build branch.
        // initLocalNotify clears the flag once that plan is built.
        boolean first = SharedPreferenceUtil.getInstance().getBoolean("ro.zi.fir.oa", true);
        if (first) {
            initLocalNotify(null);
        } else {
            // -1 marks a launch reload. GetNotifyRequest.onSuccess sends both -1 and 0 to
            // initLocalNotify rather than the draft path.
            DBUtils.getInstance().post(new GetNotifyRequest(AppUtils.this, -1));
        }
    }


    /**
     * 新建草稿时执行
     *
     * @param draftLocalId 草稿 ID
     */
    public void newDraftCreated(long draftLocalId) {
        // The draft id travels as articleId. An id of 0 or -1 would be treated as a launch reload
        // instead.
        DBUtils.getInstance().post(new GetNotifyRequest(AppUtils.this, draftLocalId));
    }

    /**
     * Sets the draft reminder to fire one day from now. The first stored entry of that type gets
     * the new time and draft id; if there is none, a new entry is added.
     */
    private void dealNewDraftCreated(NotifyItem item, long draftLocalId) {
        // A null plan, meaning nothing is stored yet, starts empty instead of failing.
        if (item == null) {
            item = new NotifyItem();
        }
        if (item.entities == null) {
            item.entities = new ArrayList<>();
        }

        Entity entity = null;
        AlarmManager alarmManager = (AlarmManager) BaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        Calendar timeCalendar = GregorianCalendar.getInstance();

        // 延时一天
        timeCalendar.add(Calendar.DAY_OF_MONTH, 1);
        long timeUnit = timeCalendar.getTimeInMillis();
        // Both branches leave entity non-null, which the PendingIntent below depends on.
        if (item.entities.size() == 0) {
            entity = new Entity(TYPE_NEW_DRAFT_FOR_24_HOURS, timeUnit, draftLocalId);
            item.entities.add(entity);
        } else {
            boolean hasNewDraft = false;
            for (int i = 0; i < item.entities.size(); i++) {
                Entity et = item.entities.get(i);
                if (et.type != TYPE_NEW_DRAFT_FOR_24_HOURS) {
                    continue;
                }
                hasNewDraft = true;
                et.time = timeUnit;
                et.articleId = draftLocalId;
                entity = et;
                break;
            }
            if (!hasNewDraft) {
                entity = new Entity(TYPE_NEW_DRAFT_FOR_24_HOURS, timeUnit, draftLocalId);
                item.entities.add(entity);
            }
        }

        Intent intent = new Intent(BaseApplication.getInstance(), AlarmReceiver.class);
        // The alarm intent carries only the type, not the draft id; the id is kept only in the
        // stored plan.
        intent.putExtra("type", TYPE_NEW_DRAFT_FOR_24_HOURS);
        intent.setAction("co.d.n.notify");
        // Using the type as request code means re-arming replaces the earlier draft alarm instead
        // of adding a second one.
        PendingIntent notifyIntent = PendingIntent.getBroadcast(BaseApplication.getInstance(), entity.type, intent, 0);
        // From KitKat on, set() may be batched and delayed, so setExact is used to keep the due
        // time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeUnit, notifyIntent);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeUnit, notifyIntent);

        // The whole plan, other entries included, is written back as one JSON text.
        DBUtils.getInstance().post(new InsertNotifyRequest(item));
    }

    /**
     * With no usable plan, this creates both launch entries. Otherwise it re-arms each stored
     * entry, pushes the three-day entry forward, drops entries already due, and adds a three-day
     * entry if none exists.
     */
    private void initLocalNotify(NotifyItem item) {

        AlarmManager alarmManager = (AlarmManager) BaseApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        long timeUnit;
        // A missing plan and a plan with null entities are both treated as a first build.
        if (item == null || item.entities == null) {
            item = new NotifyItem();
            item.entities = new ArrayList<>();
            Calendar timeCalendar = GregorianCalendar.getInstance();
            // 第二天晚上 8 点
            timeCalendar.add(Calendar.DAY_OF_MONTH, 1);
            // This gives tomorrow at 20:00:00 local time. For example, a call at 09:15 on the 10th
            // gives 20:00 on the 11th. Milliseconds are not reset, so they keep the current value.
            timeCalendar.set(Calendar.HOUR_OF_DAY, 20);
            timeCalendar.set(Calendar.MINUTE, 0);
            timeCalendar.set(Calendar.SECOND, 0);
            timeUnit = timeCalendar.getTimeInMillis();

            Entity entity = new Entity(TYPE_FIRST_ENTER, timeUnit, 0);
            item.entities.add(entity);
            // Clearing the flag here makes later initAppSettings calls reload the stored plan
            // instead of building a new one.
            SharedPreferenceUtil.getInstance().putBoolean("ro.zi.fir.oa", false);
            Intent intent = new Intent(BaseApplication.getInstance(), AlarmReceiver.class);
            intent.putExtra("type", entity.type);
            intent.setAction("co.d.n.notify");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseApplication.getInstance(), entity.type, intent, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeUnit, pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeUnit, pendingIntent);


            // A fresh calendar makes the three-day time count from now, not from tomorrow at
            // 20:00.
            timeCalendar = GregorianCalendar.getInstance();
            // 三天后
            timeCalendar.add(Calendar.DAY_OF_MONTH, 3);
            timeUnit = timeCalendar.getTimeInMillis();
            entity = new Entity(TYPE_NOT_LAUNCH_FOR_72_HOURS, timeUnit, 0);
            item.entities.add(entity);
            intent = new Intent(BaseApplication.getInstance(), AlarmReceiver.class);
            intent.putExtra("type", entity.type);
            intent.setAction("co.d.n.notify");
            pendingIntent = PendingIntent.getBroadcast(BaseApplication.getInstance(), entity.type, intent, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeUnit, pendingIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, timeUnit, pendingIntent);
        } else {
            boolean hasNotLaunch = false;
            // An indexed loop is used so removal can step i back. Each kept entry is armed again
            // from its stored time.
            for (int i = 0; i < item.entities.size(); i++) {
                Entity entity = item.entities.get(i);
                // Every launch pushes this reminder to three days from now, so it fires only after
                // three days without this code running.
                if (entity.type == TYPE_NOT_LAUNCH_FOR_72_HOURS) {
                    hasNotLaunch = true;
                    Calendar timeCalendar = GregorianCalendar.getInstance();
                    // 三天后
                    timeCalendar.add(Calendar.DAY_OF_MONTH, 3);
                    entity.time = timeCalendar.getTimeInMillis();
                }
                Intent intent = new Intent(BaseApplication.getInstance(), AlarmReceiver.class);
                intent.putExtra("type", entity.type);
                intent.putExtra("id", entity.articleId);
                intent.setAction("co.d.n.notify");
                // Extras differ from the first build, but Intent matching ignores extras. This
                // call therefore finds the same PendingIntent, which with flags 0 keeps its
                // original extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseApplication.getInstance(), entity.type, intent, 0);
                // Entries already due are cancelled and removed, such as a first-enter reminder
                // whose 20:00 has passed. The i-- keeps the next entry from being skipped after
                // remove shifts the list.
                if (entity.time < System.currentTimeMillis()) {
                    alarmManager.cancel(pendingIntent);
                    item.entities.remove(i);
                    i--;
                    continue;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, entity.time, pendingIntent);
                else
                    alarmManager.set(AlarmManager.RTC_WAKEUP, entity.time, pendingIntent);
            }
            // Runs only when no stored entry had this type.
            if (!hasNotLaunch) {
                Calendar timeCalendar = GregorianCalendar.getInstance();
                // 三天后
                timeCalendar.add(Calendar.DAY_OF_MONTH, 3);
                timeUnit = timeCalendar.getTimeInMillis();
                Entity entity = new Entity(TYPE_NOT_LAUNCH_FOR_72_HOURS, timeUnit, 0);
                item.entities.add(entity);
                Intent intent = new Intent(BaseApplication.getInstance(), AlarmReceiver.class);
                intent.putExtra("type", entity.type);
                intent.putExtra("id", entity.articleId);
                intent.setAction("co.d.n.notify");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(BaseApplication.getInstance(), entity.type, intent, 0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, entity.time, pendingIntent);
                else
                    alarmManager.set(AlarmManager.RTC_WAKEUP, entity.time, pendingIntent);
            }
        }
        // Saves the plan with its removals, moved times and any added entry.
        DBUtils.getInstance().post(new InsertNotifyRequest(item));
    }

    /**
     * Loads the stored plan and passes it to AppUtils. If the referenced AppUtils is gone, the
     * result is dropped.
     */
    private static class GetNotifyRequest extends BaseDBRequest<NotifyItem> {
        private WeakReference<AppUtils> utilsRef;
        private long articleId;

        public GetNotifyRequest(AppUtils utils, long articleId) {
            utilsRef = new WeakReference<>(utils);
            this.articleId = articleId;
        }

        @Override
        protected NotifyItem init() {
            // Looks up the plan row by its key; unique() gives null when no row matches.
            DBCache unique = DBUtils.getInstance().getDBCacheDao().queryBuilder()
                    .where(DBCacheDao.Properties.Api.eq(DB_NOTIFY_API)).build().unique();
            // No row, or an empty content field, yields null, which both handlers treat as no
            // stored plan.
            if (unique == null || TextUtils.isEmpty(unique.content)) {
                return null;
            }
            return JsonParser.GSON.fromJson(unique.content, NotifyItem.class);
        }

        @Override
        protected void onSuccess(NotifyItem notifyItem) {
            if (utilsRef == null || utilsRef.get() == null) {
                return;
            }

            // 0 and -1 both mean a launch reload; any other value is a draft id.
            if (articleId == 0 || articleId == -1) {
                utilsRef.get().initLocalNotify(notifyItem);
            } else {
                utilsRef.get().dealNewDraftCreated(notifyItem, articleId);
            }
        }

        /**
         * Load errors are ignored: nothing is armed or saved on this path.
         */
        @Override
        protected void onError(String str) {

        }
    }


    /**
     * Writes the plan row, updating the existing row for the key or inserting a new one.
     */
    private static class InsertNotifyRequest extends BaseDBRequest<Boolean> {
        private NotifyItem item;

        public InsertNotifyRequest(NotifyItem item) {
            this.item = item;
        }

        @Override
        protected Boolean init() {
            // A null plan writes nothing and reports false.
            if (item == null) {
                return false;
            }
            DBCacheDao dbCacheDao = DBUtils.getInstance().getDBCacheDao();
            DBCache unique = dbCacheDao.queryBuilder()
                    .where(DBCacheDao.Properties.Api.eq(DB_NOTIFY_API)).unique();
            String json = JsonParser.GSON.toJson(item);
            if (unique == null) {
                // Empty JSON is checked only before inserting a new row; an existing row is always
                // overwritten.
                if (TextUtils.isEmpty(json)) {
                    return false;
                }
                DBCache dbCache = new DBCache(DB_NOTIFY_API, json);
                dbCacheDao.insertOrReplace(dbCache);
            } else {
                unique.setContent(json);
                dbCacheDao.update(unique);
            }
            return true;
        }

        @Override
        protected void onSuccess(Boolean aBoolean) {
        }

        @Override
        protected void onError(String str) {
        }
    }

    /**
     * Stored as JSON with the field names as keys, so renaming a field here stops saved plans from
     * reading back into it.
     */
    private static class NotifyItem {
        public ArrayList<Entity> entities;
    }

    /**
     * One scheduled reminder: its type, its due time in epoch milliseconds from
     * Calendar.getTimeInMillis, and the draft id, which is 0 for launch reminders.
     */
    private static class Entity {

        public Entity(int type, long time, long articleId) {
            this.type = type;
            this.time = time;
            this.articleId = articleId;
        }

        public int type;
        public long time;
        public long articleId;

        /**
         * The printed form leaves out articleId.
         */
        @Override
        public String toString() {
            return "Entity{" +
                    "type=" + type +
                    ", time=" + time +
                    '}';
        }
    }
}
