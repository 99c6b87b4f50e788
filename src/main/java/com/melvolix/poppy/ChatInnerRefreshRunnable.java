/*
 * Scrolls the conversation to its bottom, reaching the activity through the AudioRecordListener it
 * holds.
 */
package com.melvolix.poppy;

/**
 * 外部刷新
 * 
 */
class ChatInnerRefreshRunnable implements Runnable {
	final ChatConversationActivity.AudioRecordListener holder;

	ChatInnerRefreshRunnable(ChatConversationActivity.AudioRecordListener holder) {
		this.holder = holder;
	}

	public void run() {
		holder.activity.scrollToBottom();
	}
}
