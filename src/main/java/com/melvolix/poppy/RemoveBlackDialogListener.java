/*
 * OK handler of the remove-from-blacklist dialog: sends the friend's kid, and the new
 * BlacklistCallback reports the result from the fragment's selectedFriend and flips its
 * blackState.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

import com.melvolix.poppy.model.FriendInfo;

class RemoveBlackDialogListener implements DialogInterface.OnClickListener {
    final FriendFragment owner;
    final FriendInfo friend;

    RemoveBlackDialogListener(FriendFragment owner, FriendInfo friend) {
        this.owner = owner;
        this.friend = friend;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.friendApi.removeFromBlackList(friend.kid, owner.new BlacklistCallback());
    }
}
