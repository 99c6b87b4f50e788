package com.melvolix.poppy;

import android.app.Activity;
import android.view.View;

import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.model.FriendInfo;

class FriendSpaceClickListener implements View.OnClickListener {
    final FriendFragment owner;
    final FriendInfo friend;

    FriendSpaceClickListener(FriendFragment owner, FriendInfo friend) {
        this.owner = owner;
        this.friend = friend;
    }

    @Override
    public void onClick(View view) {
        // Clears the new-image time before opening the space, and the save below stores it, so the
        // cache drops the old time.
        friend.lastImageTime = 0;
        IntentLauncher.openFriendSpace((Activity)owner.context, friend);
        owner.friendCache.save(friend);
    }
}
