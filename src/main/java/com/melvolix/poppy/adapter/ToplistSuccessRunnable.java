/*
 * Carries the outcome of a successful top-list load to the listener when the adapter's Handler
 * runs it.
 */
package com.melvolix.poppy.adapter;

class ToplistSuccessRunnable implements Runnable {
	final WeeklyToplistAdapter.ToplistCallback callback;
	final boolean hasMore;
	final boolean hasData;

	ToplistSuccessRunnable(WeeklyToplistAdapter.ToplistCallback callback, boolean more, boolean cleared) {
		this.callback = callback;
		hasMore = more;
		// cleared is true when the load replaced the list.
		hasData = cleared;
	}

	@Override
	public void run() {
		callback.adapter.listener.onLoadFinished(true, hasMore, hasData);
	}
}
