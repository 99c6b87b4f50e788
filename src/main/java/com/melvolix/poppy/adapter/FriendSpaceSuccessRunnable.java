/*
 * Posted to the adapter's Handler after a page loads; reports success and the adapter's page total
 * to its listener.
 */
package com.melvolix.poppy.adapter;

class FriendSpaceSuccessRunnable implements Runnable {
	final FriendSpaceListAdapter.FriendSpaceCallback callback;

	FriendSpaceSuccessRunnable(FriendSpaceListAdapter.FriendSpaceCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		callback.adapter.listener.onLoadFinished(true, callback.adapter.total);
	}
}
