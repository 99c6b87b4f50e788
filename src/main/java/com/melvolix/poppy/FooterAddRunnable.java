/*
 * Begins loading the next page of the friend space list. It adds the loading footer, scrolls to
 * it, then asks the adapter for more.
 */
package com.melvolix.poppy;

class FooterAddRunnable implements Runnable{
	final FriendSpaceActivity activity;
	FooterAddRunnable(FriendSpaceActivity activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		activity.listView.addFooterView(activity.loadingFooter);
		// Position getCount() is the footer just past the last item, placed 100 pixels below the
		// top of the list.
		activity.listView.setSelectionFromTop(activity.listAdapter.getCount(), 100);
		activity.listAdapter.loadNextPage();
	}
}
