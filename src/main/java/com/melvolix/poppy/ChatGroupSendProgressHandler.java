package com.melvolix.poppy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melvolix.poppy.lib.LogUtils;

/**
 * Progress handler for the image group send; on the last index it returns RESULT_OK and closes the
 * dialog and the screen.
 */
class ChatGroupSendProgressHandler extends Handler {
    final ChatGroupSendActivity.ImageUploadCallback owner;

    ChatGroupSendProgressHandler(ChatGroupSendActivity.ImageUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        int currentIndex = data.getInt("index");
        LogUtils.logDebug(owner.activity.className, "send index: " + currentIndex);
        // With 4 friends, index 2 shows "发送中(2/4)"; index 4 or more ends the send.
        if (currentIndex < owner.activity.selectedFriends.size()) {
            String title = String.format("发送中(%d/%d)", currentIndex, owner.activity.selectedFriends.size());
            owner.activity.setTitle(title);
            owner.activity.showProgress(title);
        } else {
            // The sent message is dropped, so a later callback cannot resend it.
            owner.psMessage = null;
            owner.activity.setResult(Activity.RESULT_OK, null);
            owner.activity.dismissProgress();
            // Closes the screen after the result is set, so the caller receives RESULT_OK.
            owner.activity.finish();
        }
    }
}
