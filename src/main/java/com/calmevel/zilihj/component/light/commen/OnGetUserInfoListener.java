/*
 * Callback that hands over a User once user info has been obtained.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.database.User;

public interface OnGetUserInfoListener {

    void onSuccess(User u);
}
