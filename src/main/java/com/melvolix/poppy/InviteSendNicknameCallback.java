/*
 * Stores a fetched social profile's nickname as the sina weibo name on the user manager's profile
 * and saves it. It updates no label and posts nothing to a handler; errors are ignored.
 */
package com.melvolix.poppy;

import com.melvolix.social.SocialPlatform;

class InviteSendNicknameCallback implements SocialPlatform.UserInfoCallback{
	final FriendInviteSendActivity activity;
	InviteSendNicknameCallback(FriendInviteSendActivity activity){
		this.activity = activity;
	}
	@Override
	public void onLoaded(com.melvolix.social.SocialUser result) {
		com.melvolix.poppy.model.UserInfo user = activity.userManager.getProfile();
		user.sinaWeibo = result.nickname;
		user.save();
	}

	@Override
	public void onError() {
	}
}
