/*
 * Reads a login reply whose data maps directly onto the app's database User entity.
 */
package com.calmevel.zilihj.responseentity;

import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.net.BaseResponse;

public class UserLoginResponse extends BaseResponse{

    public User data;
}
