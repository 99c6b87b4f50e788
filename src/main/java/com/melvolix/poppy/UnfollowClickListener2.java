/*
 * Click handler that logs the unfollow action and asks the fragment's friend API to unfollow this
 * user by kid.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.FriendInfo;

class UnfollowClickListener2 implements View.OnClickListener{
	final FriendFragment fragment;
	final FriendInfo user;
	UnfollowClickListener2(FriendFragment fragment, FriendInfo user){
		this.fragment = fragment;
		this.user = user;
	}
	@Override
	public void onClick(View v) {
		LogUtils.logDebug(fragment.TAG, fragment.getString(R.string.friends_button_alert_unfollow));
		// Each click builds a new fragment-bound RelationChangeCallback of unfollow type, tied to
		// this user, to handle the reply.
		fragment.friendApi.unfollow(user.kid, fragment.new RelationChangeCallback(FriendFragment.RelationChangeType.RELATION_CHANGE_TYPE_UNFOLLOW, user));
	}

}
