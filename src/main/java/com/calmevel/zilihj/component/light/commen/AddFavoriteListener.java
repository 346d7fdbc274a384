package com.calmevel.zilihj.component.light.commen;

import android.view.View;

import com.calmevel.zilihj.responseentity.AddFavoriteResponse;

/**
 * Success callback returns the article id, the position and child view to the caller.
 */
public interface AddFavoriteListener {
	
	/**
	 * 收藏成功
	 * @param response
	 */
	void onAddFavoriteSuccess(String articleId, int position, View childView,AddFavoriteResponse response);

	/**
	 * 收藏失败
	 * @param message
	 */
	void onAddFavoriteError(String message);
}
