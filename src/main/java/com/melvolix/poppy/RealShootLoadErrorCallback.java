/*
 * Runs after each real-shoot load, whether or not it succeeded. It sets the empty view's hint to
 * tap the screen to reload and closes both refresh indicators.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.adapter.RealShootImageAdapter;

class RealShootLoadErrorCallback implements RealShootImageAdapter.LoadListener {

    final DiscoverRealShootImageActivity activity;

    RealShootLoadErrorCallback(DiscoverRealShootImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadResult(boolean success, boolean hasMore) {
        activity.emptyView.setText("点击屏幕，重新加载");
        activity.pullRefreshListView.onPullDownRefreshComplete();
        activity.pullRefreshListView.onPullUpRefreshComplete();
        // When hasMore is false, the footer shows "no more".
        activity.pullRefreshListView.setHasMoreData(hasMore, "没有更多");
    }

}
