/*
 * Click handler that starts a pull refresh on DiscoverFreshImageActivity's list by calling
 * doPullRefreshing(true, 500L); no filter or adapter state changes.
 */
package com.melvolix.poppy;

import android.view.View;

class FreshImageLoadMoreClickListener implements View.OnClickListener {

    final DiscoverFreshImageActivity activity;

    FreshImageLoadMoreClickListener(DiscoverFreshImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pullToRefreshList.doPullRefreshing(true, 500L);
    }
}
