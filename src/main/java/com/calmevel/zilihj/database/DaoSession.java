/*
 * Builds one DAO of each entity type over a shared database, each with its own copy of the
 * master's config so identity caches are kept per session. Entities are registered to their DAO so
 * the session's generic calls can find the DAO for an object's class.
 */
package com.calmevel.zilihj.database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig articleDaoConfig;
    private final DaoConfig dBCacheDaoConfig;
    private final DaoConfig dynamicDaoConfig;
    private final DaoConfig userDaoConfig;

    private final ArticleDao articleDao;
    private final DBCacheDao dBCacheDao;
    private final DynamicDao dynamicDao;
    private final UserDao userDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions built from the
        // same map; initIdentityScope then makes a cache of the chosen type.
        articleDaoConfig = daoConfigMap.get(ArticleDao.class).clone();
        articleDaoConfig.initIdentityScope(type);

        dBCacheDaoConfig = daoConfigMap.get(DBCacheDao.class).clone();
        dBCacheDaoConfig.initIdentityScope(type);

        dynamicDaoConfig = daoConfigMap.get(DynamicDao.class).clone();
        dynamicDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        articleDao = new ArticleDao(articleDaoConfig, this);
        dBCacheDao = new DBCacheDao(dBCacheDaoConfig, this);
        dynamicDao = new DynamicDao(dynamicDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);

        // Without this mapping, passing an Article or another entity to a session-level insert,
        // update or delete would find no DAO for its class.
        registerDao(Article.class, articleDao);
        registerDao(DBCache.class, dBCacheDao);
        registerDao(Dynamic.class, dynamicDao);
        registerDao(User.class, userDao);
    }
    
    public void clear() {
        // Dropping the cached entities makes later loads read rows from the database again instead
        // of returning objects held in memory.
        articleDaoConfig.clearIdentityScope();
        dBCacheDaoConfig.clearIdentityScope();
        dynamicDaoConfig.clearIdentityScope();
        userDaoConfig.clearIdentityScope();
    }

    public ArticleDao getArticleDao() {
        return articleDao;
    }

    public DBCacheDao getDBCacheDao() {
        return dBCacheDao;
    }

    public DynamicDao getDynamicDao() {
        return dynamicDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

}
