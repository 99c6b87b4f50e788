/*
 * Click handler that starts a pull refresh on DiscoverFriendMomentsActivity's list with
 * doPullRefreshing(true, 500L).
 */
package com.melvolix.poppy;

import android.view.View;

class FriendMomentsLoadMoreClickListener implements View.OnClickListener {

    final DiscoverFriendMomentsActivity activity;

    FriendMomentsLoadMoreClickListener(DiscoverFriendMomentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pullToRefreshList.doPullRefreshing(true, 500L);
    }
}
