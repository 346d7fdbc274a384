/*
 * Event carrying the User object after a login succeeds, in a public field.
 */
package com.calmevel.zilihj.event;

import com.calmevel.zilihj.database.User;

public class UserLoginSuccessEvent {
    public User user;

    public UserLoginSuccessEvent(User user) {
        this.user = user;
    }
}
