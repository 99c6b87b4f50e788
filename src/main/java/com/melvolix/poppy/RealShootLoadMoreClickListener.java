/*
 * Click handler that starts the real-shoot list's pull refresh from code, passing true and 500L.
 */
package com.melvolix.poppy;

import android.view.View;

class RealShootLoadMoreClickListener implements View.OnClickListener {

    final DiscoverRealShootImageActivity activity;

    RealShootLoadMoreClickListener(DiscoverRealShootImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.pullRefreshListView.doPullRefreshing(true, 500L);
    }
}
