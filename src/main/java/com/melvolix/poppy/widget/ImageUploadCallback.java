/*
 * Publish callback for an image message. On success it stores the returned oid, sets the message
 * id from the oid and the receiver, saves the message and starts uploadMedia. On error it marks
 * the message FAILED_UPLOAD and saves it.
 */
package com.melvolix.poppy.widget;

import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.manager.SendHelper.PublishListener;

import org.json.JSONObject;

class ImageUploadCallback implements PublishListener {
	
	final ChatMessageImage owner;
	
	ImageUploadCallback(ChatMessageImage owner) {
		this.owner = owner;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(JSONObject result) {
		String oid = result.optString("oid");
		owner.imageMessage.setOid(oid);
		// With oid "abc" and receiver "r1", the message id becomes "abc_r1".
		owner.imageMessage.setMessageId(oid + "_" + owner.imageMessage.getReceiver(false));
		owner.imageMessage.setStatus(MessageStatus.FAILED);
		owner.imageMessage.update();
		owner.uploadMedia(owner.imageMessage);
	}

	@Override
	public void onError(String error) {
		owner.imageMessage.setStatus(MessageStatus.FAILED_UPLOAD);
		owner.imageMessage.update();
	}

	@Override
	public void onFinish() {
	}
}
