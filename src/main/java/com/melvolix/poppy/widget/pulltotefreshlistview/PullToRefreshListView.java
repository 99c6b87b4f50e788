/*
 * Builds a ListView whose non-selectable footer row holds the base class's load-more line, and
 * registers itself as the list's scroll listener. With scroll-load on, each time scrolling stops
 * with the list at its bottom, it asks the base class to load more. That request is skipped while
 * a load or refresh is running or when no more data is left.
 */
package com.melvolix.poppy.widget.pulltotefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * Pull-to-refresh container for a ListView. The load-more state line is the list's footer, and
 * with scroll-load on, the list loads more when scrolling stops at its end.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        // Wrapped so that a hidden footer takes no height in the list.
        FrameLayout footer = new FrameLayout(context);
        footer.addView(footerView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // Passing false makes the footer row not selectable, so taps on the state line do not
        // reach item click handling.
        listView.addFooterView(footer, null, false);
        // A caller that later sets its own scroll listener replaces this one, and scroll-load then
        // stops working.
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only on a change to idle, not on each scroll step. A list too short to scroll
        // counts as at its bottom.
        if (scrollState == SCROLL_STATE_IDLE && isScrollLoadEnabled() && isReadyForPullUp()) {
            startPullUpRefreshing();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
