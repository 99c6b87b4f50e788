/*
 * Dialog click handler that asks the owning fragment's friendApi to blacklist the friend captured
 * at construction, passing a new BlacklistCallback bound to that fragment.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

import com.melvolix.poppy.model.FriendInfo;

class FriendAddBlackDialogListener implements DialogInterface.OnClickListener {
    /**
     * Kept so onClick can reach friendApi and create the inner BlacklistCallback.
     */
    final FriendFragment owner;
    final FriendInfo friend;

    FriendAddBlackDialogListener(FriendFragment owner, FriendInfo friend) {
        this.owner = owner;
        this.friend = friend;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs on the dialog's OK. The reply is handled through selectedFriend, not the friend
        // held here.
        owner.friendApi.addToBlackList(friend.kid, owner.new BlacklistCallback());
    }
}
