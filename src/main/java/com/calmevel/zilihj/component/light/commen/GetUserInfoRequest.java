/*
 * Fetches the current user's profile, copies it onto the locally stored User and saves that user
 * through DBUtils before telling the OnGetUserInfoListener. The listener is called only after the
 * database write succeeds. A network error, a server error code or a failed save all end without
 * any callback.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.database.DBUtils;
import com.calmevel.zilihj.database.User;
import com.calmevel.zilihj.database.request.ChangeDBUserRequest;
import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.responseentity.UserLoginResponse;

/**
 * 获取用户信息
 */

public class GetUserInfoRequest extends BaseRequest<OnGetUserInfoListener, UserLoginResponse> {


    public GetUserInfoRequest(OnGetUserInfoListener mainObject) {
        super(mainObject);
    }

    @Override
    protected void onSuccess(final UserLoginResponse baseResponse) {
        // The stored user is updated in place, so only the seven fields set below change and all
        // its other fields keep their saved values.
        final User tempUser = DBUtils.getInstance().getUser();
        tempUser.setWeChat(baseResponse.data.weChat);
        tempUser.setWeibo(baseResponse.data.weibo);
        tempUser.setPhone(baseResponse.data.phone);
        tempUser.setNickname(baseResponse.data.getNickname());
        tempUser.setHeadImgUrl(baseResponse.data.getHeadImgUrl());
        tempUser.isReal = baseResponse.data.isReal;
        tempUser.isPublication = baseResponse.data.isPublication;

        // baseResponse is final so that the anonymous save callback can hand its data to the
        // listener once the save succeeds.
        DBUtils.getInstance().post(new ChangeDBUserRequest(tempUser) {
            @Override
            protected void onError(String failureMessage) {
            }

            @Override
            protected void onSuccess(Boolean aBoolean) {
                // The outer request's listener is reached through GetUserInfoRequest.this and is
                // skipped when null.
                if (GetUserInfoRequest.this.getMainObject() != null) {
                    GetUserInfoRequest.this.getMainObject().onSuccess(baseResponse.data);
                }
            }
        });
    }

    @Override
    protected void onError(String failureMessage) {

    }

    @Override
    protected void onCodeError(UserLoginResponse response) {

    }

    @Override
    protected Class<UserLoginResponse> getClazz() {
        return UserLoginResponse.class;
    }

    @Override
    protected String getUrl() {
        return "/zi/user/get_user_info";
    }
}
