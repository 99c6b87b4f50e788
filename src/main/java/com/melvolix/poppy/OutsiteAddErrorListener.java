/*
 * Result listener for the outside-add auth flow that reports only failures, showing the error
 * message as a toast through the activity. Success does nothing.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class OutsiteAddErrorListener implements ResultCallback {
	final FriendOutsiteAddActivity.OutsiteAuthCallback owner;
	OutsiteAddErrorListener(FriendOutsiteAddActivity.OutsiteAuthCallback owner){
		this.owner = owner;
	}
	@Override
	public void onSuccess(Object result) {
	}

	@Override
	public void onError(String errorMsg) {
		owner.activity.showToast(errorMsg);
	}
}
