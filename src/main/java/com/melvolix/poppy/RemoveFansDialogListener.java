/*
 * OK handler of the remove-fans dialog: calls cancelFans with the friend's kid, and the REMOVEFANS
 * callback copies the returned relation into the fragment's friends list by kid and toasts the
 * outcome.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

import com.melvolix.poppy.model.FriendInfo;

class RemoveFansDialogListener implements DialogInterface.OnClickListener {
    final FriendFragment owner;
    final FriendInfo friend;

    RemoveFansDialogListener(FriendFragment owner, FriendInfo friend) {
        this.owner = owner;
        this.friend = friend;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.friendApi.cancelFans(friend.kid, owner.new RelationChangeCallback(FriendFragment.RelationChangeType.RELATION_CHANGE_TYPE_REMOVEFANS, friend));
    }
}
