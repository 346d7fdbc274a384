/*
 * Posts a follow or unfollow of one user, sending the stored customerId and token and isFavorite
 * as "1" or "0". The outcome goes to the AddConcernListener with the target user id. A missing
 * listener, response or response data produces no callback.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.net.BaseRequest;
import com.calmevel.zilihj.responseentity.AddConcernResponse;
import com.calmevel.zilihj.util.GAUtils;
import com.calmevel.zilihj.util.SharedPreferenceUtil;

/**
 * 关注
 */

public class AddConcernRequest extends BaseRequest<AddConcernListener,AddConcernResponse> {


	private String userId;

	public AddConcernRequest(AddConcernListener listener,String userId,boolean isFavorite){
		super(listener);
		// The analytics event is logged when the request is built, before any server result.
		GAUtils.onEvent("feed",isFavorite ? "follow_curator":"unfollow_curator",userId,0L,false);
		putParam("customerId", SharedPreferenceUtil.getInstance().getString("customerId",""));
		this.userId = userId;
		putParam("favoriteUserId", userId);
		putParam("token", SharedPreferenceUtil.getInstance().getString("token",""));
		putParam("isFavorite", isFavorite ? "1":"0");
	}

	@Override
	protected void onSuccess(AddConcernResponse response) {
		if (getMainObject() == null) {
			return;
		}
		if(null == response || null == response.data){
			return;
		}
		getMainObject().onAddConcernSuccess(userId,response);
	}

	@Override
	protected void onError(String errorMessage) {
		if (getMainObject() == null) {
			return;
		}
		// Network errors report a fixed message, while code errors pass on the server's desc.
		getMainObject().onAddConcernError(userId,"关注失败，请稍后再试");
	}

	@Override
	protected void onCodeError(AddConcernResponse response) {
		if (getMainObject() == null) {
			return;
		}
		getMainObject().onAddConcernError(userId,response.desc);
	}

	@Override
	protected Class<AddConcernResponse> getClazz() {
		return AddConcernResponse.class;
	}

	@Override
	public String getUrl() {
		return "/zi/favorites_user/favorite";
	}

}
