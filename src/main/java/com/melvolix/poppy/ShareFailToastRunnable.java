/*
 * When run, shows the share-failed toast string through the share listener's activity.
 */
package com.melvolix.poppy;

class ShareFailToastRunnable implements Runnable{
	final FriendInviteSendActivity.ShareListener owner;
	ShareFailToastRunnable(FriendInviteSendActivity.ShareListener owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.activity.showToast(owner.activity.getString(R.string.friends_alert_share_fail));
	}
}
