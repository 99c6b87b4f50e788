/*
 * Runs when the fresh-image adapter finishes a load. It resets the empty-view prompt and ends both
 * the pull-down and pull-up refresh indicators, because one callback serves both directions. It
 * then sets the list's more-data flag from noStatement, with a fixed footer message.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.adapter.FreshImageAdapter;

class FreshImageLoadCallback implements FreshImageAdapter.OnLoadListener {

    final DiscoverFreshImageActivity activity;

    FreshImageLoadCallback(DiscoverFreshImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(boolean hasMore, boolean noStatement) {
        activity.emptyView.setText("\u70b9\u51fb\u5c4f\u5e55\uff0c\u91cd\u65b0\u52a0\u8f7d");
        activity.pullToRefreshList.onPullDownRefreshComplete();
        activity.pullToRefreshList.onPullUpRefreshComplete();
        activity.pullToRefreshList.setHasMoreData(noStatement, "\u4ec5\u663e\u793a\u6700\u65b0\u768472\u5f20\u79c1\u5bc6\u76f8\u7247");
    }
}
