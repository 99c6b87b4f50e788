/*
 * Runnable that ends the refreshing state of the activity's pullRefreshView when it runs.
 */
package com.melvolix.poppy;

/**
 * 最新刷新
 * 
 */
class ChatTaskRunnable implements Runnable{
	final ChatConversationActivity activity;

	ChatTaskRunnable(ChatConversationActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.pullRefreshView.finishRefresh();
	}
}
