/*
 * Pages the notification list as the user scrolls down past a moving threshold, starting one
 * NotificationLoadThread each time the threshold is crossed.
 */
package com.melvolix.poppy;

import android.widget.AbsListView;

class NotificationScrollListener implements AbsListView.OnScrollListener {
    final MyNotificationsListActivity activity;
    int lastFirstVisible;
    int loadThreshold;

    NotificationScrollListener(MyNotificationsListActivity activity) {
        this.activity = activity;
        this.lastFirstVisible = 0;
        this.loadThreshold = 100;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Checked before lastFirstVisible is updated, so the comparison is against the previous
        // scroll position.
        checkLoadMore(firstVisibleItem, totalItemCount);
        this.lastFirstVisible = firstVisibleItem;
    }

    public void checkLoadMore(int first, int total) {
        if (total < loadThreshold)
            return;
        // Example: with the threshold at 100, a list of 100 rows and the first visible row moving
        // from 69 to 70, a load starts and the threshold becomes 200; scrolling up or staying put
        // never loads.
        if (first < (loadThreshold - 30) || first <= lastFirstVisible)
            return;

        loadThreshold += 100;
        new NotificationLoadThread(this).start();
    }
}
