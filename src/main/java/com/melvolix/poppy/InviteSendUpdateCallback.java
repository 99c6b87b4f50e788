/*
 * Stores a fetched social profile's nickname as the qq name on the user manager's profile and
 * saves it. It updates no label and posts nothing to a handler; errors are ignored.
 */
package com.melvolix.poppy;

import com.melvolix.social.SocialPlatform;

class InviteSendUpdateCallback implements SocialPlatform.UserInfoCallback{
	final FriendInviteSendActivity activity;
	InviteSendUpdateCallback(FriendInviteSendActivity activity){
		this.activity = activity;
	}
	@Override
	public void onLoaded(com.melvolix.social.SocialUser result) {
		com.melvolix.poppy.model.UserInfo user = activity.userManager.getProfile();
		user.qq = result.nickname;
		user.save();
	}

	@Override
	public void onError() {
	}
}
