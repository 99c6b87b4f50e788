/*
 * Handles step messages from the video group send. Each message's data bundle carries an "index".
 * While the index is below the number of selected friends, the title and progress dialog show the
 * count. Once it reaches that number, the temporary video is deleted, RESULT_OK is set, the dialog
 * is dismissed and the activity closes.
 */
package com.melvolix.poppy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.StoragePaths;

class ChatGroupSendDoneHandler extends Handler {
    final ChatGroupSendActivity.VideoUploadCallback owner;

    ChatGroupSendDoneHandler(ChatGroupSendActivity.VideoUploadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle data = msg.getData();
        int currentIndex = data.getInt("index");
        LogUtils.logDebug(owner.activity.className, "send index: " + currentIndex);
        if (currentIndex < owner.activity.selectedFriends.size()) {
            // For example, index 2 with 5 selected friends gives the title 发送中(2/5).
            String title = String.format("发送中(%d/%d)", currentIndex, owner.activity.selectedFriends.size());
            owner.activity.setTitle(title);
            owner.activity.showProgress(title);
        } else {
            // The recorded video is deleted only after the final index, once every friend has been
            // handled.
            StoragePaths.deleteRecursively(owner.videoPath);
            owner.videoPath = null;
            owner.activity.setResult(Activity.RESULT_OK, null);
            owner.activity.dismissProgress();
            // Closes the screen after the result is set, so the caller receives RESULT_OK.
            owner.activity.finish();
        }
    }
}
