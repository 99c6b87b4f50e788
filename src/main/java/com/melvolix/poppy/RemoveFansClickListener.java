/*
 * Action-sheet entry for removing a fan: the tap only logs the label and asks FriendFragment for a
 * confirm dialog, so the request waits for its OK button.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.FriendInfo;

class RemoveFansClickListener implements View.OnClickListener {
    final FriendFragment owner;
    final FriendInfo friend;

    RemoveFansClickListener(FriendFragment owner, FriendInfo friend) {
        this.owner = owner;
        this.friend = friend;
    }

    @Override
    public void onClick(View view) {
        LogUtils.logDebug(owner.TAG, owner.getString(R.string.friends_button_alert_removefans));
        owner.showRemoveFansConfirm(friend);
    }
}
