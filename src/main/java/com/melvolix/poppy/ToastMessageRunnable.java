/*
 * When run, shows the given message as a toast through the auth callback's invite activity.
 */
package com.melvolix.poppy;

class ToastMessageRunnable implements Runnable{
	final FriendInviteActivity.SocialAuthCallback owner;
	final String message;
	ToastMessageRunnable(FriendInviteActivity.SocialAuthCallback owner, String message){
		this.owner = owner;
		this.message = message;
	}
	@Override
	public void run() {
		owner.activity.showToast(message);
	}
}
