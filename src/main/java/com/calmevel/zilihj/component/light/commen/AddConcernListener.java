/*
 * Callbacks through which AddConcernRequest reports a follow or unfollow result, each tagged with
 * the target user id.
 */
package com.calmevel.zilihj.component.light.commen;

import com.calmevel.zilihj.responseentity.AddConcernResponse;

public interface AddConcernListener {
	
	public void onAddConcernSuccess(String userId,AddConcernResponse response);
	
	public void onAddConcernError(String userId,String errorMessage);
}
