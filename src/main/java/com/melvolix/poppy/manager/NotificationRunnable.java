/*
 * Runs on the manager's handler and shows the notification. A kid starting with "#" is shown under
 * a fixed anonymous label instead of the nickname.
 */
package com.melvolix.poppy.manager;

import com.melvolix.poppy.lib.LogUtils;

class NotificationRunnable implements Runnable {
    final NicknameCallback parent;
    final String nickname;

    NotificationRunnable(NicknameCallback parent, String nickname) {
        this.parent = parent;
        this.nickname = nickname;
    }

    @Override
    public void run() {
        if (parent.senderKid.startsWith("#")) {
            parent.manager.showNotification("匿名好友", parent.senderKid);
        } else {
            LogUtils.logDebug(CommManager.TAG, "senderNickname---：" + nickname);
            parent.manager.showNotification(nickname, parent.senderKid);
        }
    }
}
