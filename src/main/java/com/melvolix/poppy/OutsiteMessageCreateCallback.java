/*
 * Handles the server reply to creating an outsite message. On status 100 it builds a local image
 * message, using the audio variant when the reply's audio flag is 1. It fills the message from the
 * reply and from the constructor's title and detail, saves it and opens the chat with the sender.
 * Any other status shows the server's message as a toast. Every outcome, a network error included,
 * dismisses the progress dialog and opens the app entry screen.
 */
package com.melvolix.poppy;

import java.util.Date;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.manager.ChatManager;
import com.melvolix.poppy.account.message.ImageAudioMessage;
import com.melvolix.poppy.account.message.ImageMessage;
import com.melvolix.poppy.account.message.MessageStatus;

class OutsiteMessageCreateCallback implements ApiRequest.ApiCallback {
    final ChatOutsiteMessageActivity activity;
    final String title;
    final String detail;

    OutsiteMessageCreateCallback(ChatOutsiteMessageActivity activity, String title, String detail) {
        this.activity = activity;
        this.title = title;
        this.detail = detail;
    }

    @Override
    public void onSuccess(int status, String message, JSONObject data) {
        if (status == 100) {
            // optInt returns 0 for a missing key, so an absent field means valid_time 0, not audio
            // and not anonymous.
            int validTime = data.optInt("valid_time");
            boolean isAudio = data.optInt("audio") == 1;
            boolean isAnonymous = data.optInt("is_anonymous") == 1;

            // 创建本地消息: 有声音则为语音消息
            ImageMessage msg;
            if (isAudio) {
                msg = new ImageAudioMessage(activity);
            } else {
                msg = new ImageMessage(activity);
            }
            msg.setAnonymous(isAnonymous);
            msg.typeToClass(validTime);

            // title supplies both the oid and the message id, and detail becomes the sender; the
            // receiver is the signed-in profile's kid.
            msg.setOid(title);
            msg.setMessageId(title);
            msg.setSender(detail);
            msg.setReceiver(activity.userService.getProfile().kid);
            // New messages start unread, with creation and update times set to the current time.
            msg.setStatus(MessageStatus.UN_READ);
            msg.setCreateTime(new Date().getTime());
            msg.setUpdateTime(new Date().getTime());
            int imageSourceType = data.optInt("image_source_type");
            msg.setSource(imageSourceType);
            msg.save();

            //打开聊天界面
            new ChatManager(activity).openChat(msg.getSender(), msg.getId());
        } else {
            activity.showToast(message);
        }

        // Runs after either branch, so the dialog closes and the entry screen opens whether or not
        // the message was created.
        activity.dismissProgress();
        activity.openAppEntry();
    }

    @Override
    public void onError(String status) {
        activity.showToast(status);
        activity.dismissProgress();
        activity.openAppEntry();
    }
}
