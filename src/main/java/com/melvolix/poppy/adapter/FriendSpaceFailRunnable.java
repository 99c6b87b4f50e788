/*
 * Posted to the adapter's Handler after a failed page load; reports failure with total 0 to the
 * listener.
 */
package com.melvolix.poppy.adapter;

class FriendSpaceFailRunnable implements Runnable {
	final FriendSpaceListAdapter.FriendSpaceCallback callback;

	FriendSpaceFailRunnable(FriendSpaceListAdapter.FriendSpaceCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.adapter.listener.onLoadFinished(false, 0);
	}
}
