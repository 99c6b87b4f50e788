/*
 * When run, shows the share-succeeded toast string through the share listener's activity.
 */
package com.melvolix.poppy;

class ShareSuccessToastRunnable implements Runnable{
	final FriendInviteSendActivity.ShareListener owner;
	ShareSuccessToastRunnable(FriendInviteSendActivity.ShareListener owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.activity.showToast(owner.activity.getString(R.string.friends_alert_share_success));
	}
}
