/*
 * Receives a social-platform profile for the invite page and posts a NicknameUpdateRunnable to the
 * activity's handler, so the update runs on that handler's thread. Errors are ignored.
 */
package com.melvolix.poppy;

import com.melvolix.social.SocialPlatform;

class NicknameUpdateCallback implements SocialPlatform.UserInfoCallback {
	final FriendInviteActivity activity;
	NicknameUpdateCallback(FriendInviteActivity activity){
		this.activity = activity;
	}
	@Override
	public void onLoaded(com.melvolix.social.SocialUser result) {
		activity.handler.post(new NicknameUpdateRunnable(this, result));
	}
	@Override
	public void onError() {

	}
}
