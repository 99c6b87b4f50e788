/*
 * Tracks the chat fragment's group send from each message's "index". An index below the
 * selected-friend count updates the activity title and progress dialog. For example, 3 of 4 shows
 * 发送中(3/4). Reaching the count dismisses the dialog and clears the upload listener's message,
 * without setting a result or closing anything.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melvolix.poppy.lib.LogUtils;

class SendProgressHandler extends Handler {
    final ChatFragment.UploadListener owner;

    SendProgressHandler(ChatFragment.UploadListener owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        int currentIndex = data.getInt("index");
        LogUtils.logDebug(owner.fragment.TAG, "send index: " + currentIndex);
        if (currentIndex < owner.fragment.selectedFriends.size()) {
            String title = String.format("发送中(%d/%d)", currentIndex, owner.fragment.selectedFriends.size());
            owner.fragment.getActivity().setTitle(title);
            owner.fragment.showProgress(title);
        } else {
            owner.fragment.dismissProgress();
            owner.message = null;
        }
    }
}
