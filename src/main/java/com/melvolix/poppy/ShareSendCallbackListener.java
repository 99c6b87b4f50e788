/*
 * Continues after a successful step for an authorized token. It loads the QQ share when prefKey is
 * "qq", and the Weibo share for any other key. Errors are shown as a toast.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;
import com.melvolix.social.AccessToken;

class ShareSendCallbackListener implements ResultCallback{
	final FriendInviteSendActivity.InviteAuthCallback owner;
	final AccessToken user;
	ShareSendCallbackListener(FriendInviteSendActivity.InviteAuthCallback owner, AccessToken user){
		this.owner = owner;
		this.user = user;
	}

	@Override
	public void onSuccess(Object result) {
		if(user.prefKey.equals("qq")){
			owner.activity.loadQqShare(user);
		}else{
			owner.activity.loadWeiboShare(user);
		}
	}

	@Override
	public void onError(String errorMsg) {
		owner.activity.showToast(errorMsg);
	}
}
