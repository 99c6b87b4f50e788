/*
 * Runs showMoreMenu only while the fragment is added to an activity, so a late run after detaching
 * does nothing.
 */
package com.melvolix.poppy;

/*
 * 判定并弹出视图
 */
class ConditionalRunnable implements Runnable {
	final ChatFragment host;

	ConditionalRunnable(ChatFragment host) {
		this.host = host;
	}

	public void run() {
		if (host.isAdded()) {
			host.showMoreMenu();
		}
	}
}
