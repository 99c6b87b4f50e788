/*
 * Action-sheet entry that unfollows at once, with no confirm dialog: it logs the label and calls
 * unfollow with the friend's kid, and the UNFOLLOW callback writes the returned relation into
 * friends by kid and toasts the outcome.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.FriendInfo;

class UnfollowClickListener implements View.OnClickListener {
    final FriendFragment owner;
    final FriendInfo friend;

    UnfollowClickListener(FriendFragment owner, FriendInfo friend) {
        this.owner = owner;
        this.friend = friend;
    }

    @Override
    public void onClick(View view) {
        LogUtils.logDebug(owner.TAG, owner.getString(R.string.friends_button_alert_unfollow));
        owner.friendApi.unfollow(friend.kid, owner.new RelationChangeCallback(FriendFragment.RelationChangeType.RELATION_CHANGE_TYPE_UNFOLLOW, friend));
    }
}
