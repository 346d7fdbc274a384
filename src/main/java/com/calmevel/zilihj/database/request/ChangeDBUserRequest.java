/*
 * Saves a User into the local database, then calls DBUtils.initUserInfo. If a stored row has the
 * same customerId, the save reuses that row's primary key, so it overwrites the row instead of
 * adding a second one. Subclasses supply only the onSuccess and onError callbacks.
 */
package com.calmevel.zilihj.database.request;

import android.text.TextUtils;

import com.calmevel.zilihj.database.BaseDBRequest;
import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.database.UserDao;

import java.util.List;

public abstract class ChangeDBUserRequest extends BaseDBRequest<Boolean>{

    private UserDao userDao;

    public User user;

    public ChangeDBUserRequest(User user){
        this.user = user;
    }

    @Override
    protected Boolean init() {
        /* 查詢前先清空會話緩存 */
        DBUtils.getInstance().getSession().clear();
        userDao = DBUtils.getInstance().getUserDao();
        // With an empty customerId no lookup is made, and the user is written with whatever id it
        // already has.
        if(!TextUtils.isEmpty(user.getCustomerId())) {
            List<User> userList = userDao
                    .queryBuilder()
                    .where(UserDao.Properties.CustomerId.eq(user.getCustomerId()))
                    .list();
            if (userList != null && userList.size() > 0) {
                User cachedUser = userList.get(0);
                // Only the first match is used; copying its id makes insertOrReplace hit that same
                // primary key.
                user.setId(cachedUser.getId());
            }
        }
        userDao.insertOrReplace(user);
        DBUtils.getInstance().initUserInfo();
        return true;
    }

    @Override
    protected abstract void onError(String error);

    @Override
    protected abstract void onSuccess(Boolean aBoolean);

}
