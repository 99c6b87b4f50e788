/*
 * Send result callback for one audio message, reaching the activity through an
 * AudioRecordListener. Success sets SENTED and failure sets FAILED, each logged under
 * activity.className, and update is called on the message after every status change.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.account.message.AudioMessage;
import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.CommManager;

/*
 * 发送的回调
 */
class SendMessageOuterCallback implements CommManager.SendCallback {
	final ChatConversationActivity.AudioRecordListener holder;
	final AudioMessage message;

	SendMessageOuterCallback(
			ChatConversationActivity.AudioRecordListener holder,
			AudioMessage message) {
		this.holder = holder;
		this.message = message;
	}

	public void onSuccess() {
		LogUtils.logDebug(holder.activity.className, "发送信息成功");
		this.message.setStatus(MessageStatus.SENTED);
		this.message.update();
	}

	public void onFailure() {
		LogUtils.logDebug(holder.activity.className, "发送信息失败");
		this.message.setStatus(MessageStatus.FAILED);
		this.message.update();
	}
}
