/*
 * Logs the remove-fan action and opens the fragment's confirmation for this user. Unlike the
 * follow and unfollow listeners, it sends no request itself.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.FriendInfo;

class RemoveFansClickListener2 implements View.OnClickListener{
	final FriendFragment fragment;
	final FriendInfo user;
	RemoveFansClickListener2(FriendFragment fragment, FriendInfo user){
		this.fragment = fragment;
		this.user = user;
	}
	@Override
	public void onClick(View v) {
		LogUtils.logDebug(fragment.TAG, fragment.getString(R.string.friends_button_alert_removefans));
        fragment.showRemoveFansConfirm(user);
	}
}
