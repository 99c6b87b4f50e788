/*
 * Starts loading the next page of messages. It attaches the loading footer to the list, scrolls to
 * the position equal to the adapter's item count at 100 pixels from the top, and then asks the
 * adapter to load the next page.
 */
package com.melvolix.poppy;

class FooterAttachRunnable implements Runnable {
    final MySpaceActivity activity;

    FooterAttachRunnable(MySpaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.listView.addFooterView(activity.loadingFooter);
        activity.listView.setSelectionFromTop(activity.messageAdapter.getCount(), 100);
        activity.messageAdapter.loadNextPage();
    }
}
