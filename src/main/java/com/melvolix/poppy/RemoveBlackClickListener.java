/*
 * Action-sheet entry for removing a friend from the blacklist: the tap only logs the label and
 * asks FriendFragment for the confirm dialog, whose OK button sends the request.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.FriendInfo;

class RemoveBlackClickListener implements View.OnClickListener {
    final FriendFragment owner;
    final FriendInfo friend;

    RemoveBlackClickListener(FriendFragment owner, FriendInfo friend) {
        this.owner = owner;
        this.friend = friend;
    }

    @Override
    public void onClick(View view) {
        LogUtils.logDebug(owner.TAG, owner.getString(R.string.friends_button_alert_removeblack));
        owner.showRemoveBlackConfirm(friend);
    }
}
