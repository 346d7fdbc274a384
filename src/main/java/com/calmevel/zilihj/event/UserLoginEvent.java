/*
 * Event carrying the User object involved in a login, in a public field.
 */
package com.calmevel.zilihj.event;

import com.calmevel.zilihj.database.User;

public class UserLoginEvent {

   public User user;
    public UserLoginEvent(User user){
        this.user = user;
    }
}
