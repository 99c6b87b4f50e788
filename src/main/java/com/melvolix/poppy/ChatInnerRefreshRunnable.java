package com.melvolix.poppy;

/**
 * 外部刷新
 * 
 */
class ChatInnerRefreshRunnable implements Runnable {
	final ChatConversationActivity.RecordListener holder;

	ChatInnerRefreshRunnable(ChatConversationActivity.RecordListener holder) {
		this.holder = holder;
	}

	/**
	 * Reaches the activity through the record listener it belongs to.
	 */
	public void run() {
		holder.activity.scrollToBottom();
	}
}
