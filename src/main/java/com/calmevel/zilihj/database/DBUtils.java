package com.calmevel.zilihj.database;

import android.text.TextUtils;

import com.calmevel.zilihj.base.BaseApplication;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

import java.util.List;

/**
 * Holds the one database session of the process and the logged-in user read from it. Requests
 * posted here run one after another through ThreadHelper.
 */
public class DBUtils {

    private static DBUtils dbUtils;
    private DaoSession session;
    private User user;

    private DBUtils() {
    }

    public static DBUtils getInstance() {
        if (dbUtils == null) {
            synchronized (DBUtils.class) {
                if (dbUtils == null) {
                    dbUtils = new DBUtils();
                }
            }
        }
        return dbUtils;
    }

    /**
     * Opens (and creates or upgrades) the database. Called once from the application's onCreate.
     */
    public void init() {
        ZiOpenHelper helper = new ZiOpenHelper(BaseApplication.getInstance(), "zi-db");
        session = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public DaoSession getSession() {
        return session;
    }

    public ArticleDao getArticleDao() {
        return session.getArticleDao();
    }

    public UserDao getUserDao() {
        return session.getUserDao();
    }

    public DBCacheDao getDBCacheDao() {
        return session.getDBCacheDao();
    }

    public DynamicDao getDynamicCacheDao() {
        return session.getDynamicDao();
    }

    /**
     * The stored user of the logged-in customerId, or null when nobody is logged in or the user is
     * not stored yet.
     */
    public User getUser() {
        String customerId = SharedPreferenceUtil.getInstance().getString("customerId", "");
        if (TextUtils.isEmpty(customerId)) {
            return null;
        }
        if (user == null || !customerId.equals(user.getCustomerId())) {
            initUserInfo();
        }
        return user;
    }

    /**
     * Reads the user of the logged-in customerId again from the database.
     */
    public void initUserInfo() {
        String customerId = SharedPreferenceUtil.getInstance().getString("customerId", "");
        List<User> users = getUserDao().queryBuilder().where(UserDao.Properties.CustomerId.eq(customerId)).list();
        user = users.isEmpty() ? null : users.get(0);
    }

    public void post(BaseDBRequest request) {
        ThreadHelper.getInstance().post(request);
    }
}
