/*
 * Action-sheet entry for blacklisting a friend: a tap only logs the entry's label and asks the
 * owning FriendFragment for its confirm dialog, so nothing is sent until OK.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.FriendInfo;

class AddBlackClickListener implements View.OnClickListener {
    final FriendFragment owner;
    final FriendInfo friend;

    AddBlackClickListener(FriendFragment owner, FriendInfo friend) {
        this.owner = owner;
        this.friend = friend;
    }

    @Override
    public void onClick(View view) {
        LogUtils.logDebug(owner.TAG, owner.getString(R.string.friends_button_alert_addblack));
        owner.showAddBlackConfirm(friend);
    }
}
