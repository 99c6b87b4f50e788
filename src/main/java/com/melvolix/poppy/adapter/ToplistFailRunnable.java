/*
 * Posted after a failed top-list load; reports failure to the listener with the more and cleared
 * flags both false.
 */
package com.melvolix.poppy.adapter;

class ToplistFailRunnable implements Runnable {
	final WeeklyToplistAdapter.ToplistCallback callback;

	ToplistFailRunnable(WeeklyToplistAdapter.ToplistCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.adapter.listener.onLoadFinished(false, false, false);
	}
}
