/*
 * Confirms removing the viewed user from fans: shows a loading message, then calls cancelFans with
 * the friend the activity holds at click time. The reply goes to a FriendLoadCallback of that
 * activity.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class FriendSpaceRemoveFansDialogListener implements DialogInterface.OnClickListener{
	final FriendSpaceActivity activity;
	FriendSpaceRemoveFansDialogListener(FriendSpaceActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// The dialog's button index is ignored, so any button bound to this listener starts the
		// removal.
		activity.showLoading(activity.getString(R.string.friends_alert_removefans_info));
		activity.friendManager.cancelFans(activity.friend.kid, activity.new FriendLoadCallback());
	}

}
