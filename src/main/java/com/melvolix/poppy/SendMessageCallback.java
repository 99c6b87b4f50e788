/*
 * Send result callback for one text message. Success sets SENTED and failure sets FAILED, each
 * logged under activity.className, and update is called on the message after every status change.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.account.message.TextMessage;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.CommManager;

/*
 * 发送的回调
 */
class SendMessageCallback implements CommManager.SendCallback {
  final ChatConversationActivity activity;
  final TextMessage message;
  
  SendMessageCallback(ChatConversationActivity activity, TextMessage message) {
    this.activity = activity;
    this.message = message;
  }
  
  public void onSuccess() {
    LogUtils.logDebug(activity.className, "发送信息成功");
    this.message.setStatus(MessageStatus.SENTED);
    this.message.update();
  }
  
  public void onFailure() {
    LogUtils.logDebug(activity.className, "发送信息失败");
    this.message.setStatus(MessageStatus.FAILED);
    this.message.update();
  }
}
