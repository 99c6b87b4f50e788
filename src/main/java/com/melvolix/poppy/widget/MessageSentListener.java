/*
 * Send callback for a text message. Success marks it SENTED and persists it through update;
 * failure leaves the stored status unchanged.
 */
package com.melvolix.poppy.widget;

import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.manager.CommManager.SendCallback;

class MessageSentListener implements SendCallback {
	
	final ChatMessageText owner;
	
	MessageSentListener(ChatMessageText owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess() {
		owner.textMessage.setStatus(MessageStatus.SENTED);
		owner.textMessage.update();
	}

	@Override
	public void onFailure() {
	}
}
