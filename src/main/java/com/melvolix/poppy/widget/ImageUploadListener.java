package com.melvolix.poppy.widget;

import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.manager.SendHelper.PublishListener;

import org.json.JSONObject;

class ImageUploadListener implements PublishListener {
	
	final ChatMessageImage owner;
	
	ImageUploadListener(ChatMessageImage owner) {
		this.owner = owner;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onSuccess(JSONObject result) {
		// The message id is the oid followed by "_" and the receiver. Both are saved before
		// uploadMedia runs.
		String oid = result.optString("oid");
		owner.message3.setOid(oid);
		owner.message3.setMessageId(oid + "_" + owner.message3.getReceiver(false));
		owner.message3.setStatus(MessageStatus.FAILED);
		owner.message3.update();
		owner.uploadMedia(owner.message3);
	}

	@Override
	public void onError(String error) {
		// The upload failure status is persisted. Nothing here retries.
		owner.message3.setStatus(MessageStatus.FAILED_UPLOAD);
		owner.message3.update();
	}

	@Override
	public void onFinish() {
	}
}
