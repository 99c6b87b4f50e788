/*
 * Continues after a successful step for an authorized token. It fetches friends from QQ when the
 * token's prefKey is "qq", and from Weibo for any other key. Errors are shown as a toast.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;
import com.melvolix.social.AccessToken;

class ShareCallbackListener implements ResultCallback{
	final FriendInviteActivity.SocialAuthCallback owner;
	final AccessToken user;
	ShareCallbackListener(FriendInviteActivity.SocialAuthCallback owner, AccessToken user){
		this.owner = owner;
		this.user = user;
	}

	@Override
	public void onSuccess(Object result) {
		if(user.prefKey.equals("qq")){
			owner.activity.fetchQqFriends(user);
		}else{
			owner.activity.fetchWeiboFriends(user);
		}
	}

	@Override
	public void onError(String errorMsg) {
		owner.activity.showToast(errorMsg);
	}
}
