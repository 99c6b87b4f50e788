/*
 * When run, shows a toast with the invite activity's cancel-authorization string, reaching the
 * activity through the auth callback that created it.
 */
package com.melvolix.poppy;

class CancelAuthorToastRunnable implements Runnable{
	final FriendInviteActivity.SocialAuthCallback owner;
	CancelAuthorToastRunnable(FriendInviteActivity.SocialAuthCallback owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		owner.activity.showToast(owner.activity.getString(R.string.cancel_author));
	}
}
