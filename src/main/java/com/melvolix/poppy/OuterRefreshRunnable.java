/*
 * Scrolls the conversation to its bottom, reaching the activity through the MessageUpdateReceiver
 * it holds.
 */
package com.melvolix.poppy;

class OuterRefreshRunnable implements Runnable {
	final ChatConversationActivity.MessageUpdateReceiver receiver;

	OuterRefreshRunnable(ChatConversationActivity.MessageUpdateReceiver receiver) {
		this.receiver = receiver;
	}

	public void run() {
		receiver.activity.scrollToBottom();
	}
}
