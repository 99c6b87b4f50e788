/*
 * Receives the friend lookup that notifySender starts, and posts the notification on the manager's
 * handler with the original sender kid.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.FriendInfo;

class NicknameCallback implements ResultCallback {
    final CommManager manager;
    final String senderKid;

    NicknameCallback(CommManager commManager, String senderKid) {
        manager = commManager;
        this.senderKid = senderKid;
    }

    @Override
    public void onSuccess(Object data) {
        // data is cast to FriendInfo; onError only logs.
        FriendInfo friendInfo = (FriendInfo) data;
        final String nickname = friendInfo.nickname;

        manager.handler.post(new NotificationRunnable(this, nickname));
    }

    @Override
    public void onError(String error) {
        LogUtils.logDebug(CommManager.TAG, error);
    }
}
