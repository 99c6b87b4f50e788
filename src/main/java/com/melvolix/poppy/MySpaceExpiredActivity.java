/*
 * Lists the user's expired images through ImageListAdapter and pages in more as the user scrolls.
 * onScroll records the index of the last visible row, and onScrollStateChanged compares that index
 * with the adapter count when scrolling stops to decide whether to load the next page. When a
 * SquareLetterView reports an update, its photo is removed from the adapter and the list is
 * redrawn.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.widget.AbsListView;

import com.melvolix.poppy.adapter.ImageListAdapter;
import com.melvolix.poppy.lib.BaseListActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.widget.MListView;
import com.melvolix.poppy.widget.SquareLetterView;

public class MySpaceExpiredActivity extends BaseListActivity implements AbsListView.OnScrollListener,
        SquareLetterView.SquareLetterChangeListener {
    private MListView listView;

    private ImageListAdapter adapter;
    /**
     * Index of the last visible row, written by onScroll and read by onScrollStateChanged.
     */
    private int visibleLastIndex = 0;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_space_expired_layout);

        cancelNotificationIfNeeded();
        initViews();
        loadData();
    }

    private void cancelNotificationIfNeeded() {

    }

    private void initViews() {
        listView = (MListView) getListView();
        listView.setOnScrollListener(this);
    }

    private void loadData() {
        adapter = new ImageListAdapter(this, SquareLetterView.SpaceType.MY_SPACE);
        setListAdapter(adapter);
        // The adapter gets the expired category and an empty user id before refresh starts the
        // first load.
        adapter.setUserId("");
        adapter.setCategory("expired");
        adapter.refresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        int lastIndex = adapter.getCount();
        LogUtils.logDebug("MySpaceExpiredActivity", "on ScrollStateChanged lastIndex: " + lastIndex);
        // Paging starts only when scrolling has stopped and visibleLastIndex equals the count.
        // With 20 items, firstVisibleItem plus visibleItemCount must reach 21, which means a row
        // at position 20 is in view.
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (visibleLastIndex == lastIndex)) {
            LogUtils.logDebug("MySpaceExpiredActivity", "on ScrollStateChanged loadNextPage");
            adapter.loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        LogUtils.logDebug("MySpaceExpiredActivity", "on Scroll firstVisibleItem" + firstVisibleItem
                + " visibleItemCount" + visibleItemCount + " totalItemCount" + totalItemCount);
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
        LogUtils.logDebug("MySpaceExpiredActivity", "on Scroll visibleLastIndex " + visibleLastIndex);
    }

    @Override
    public void onWatchStart(SquareLetterView view) {
    }

    @Override
    public void onWatchEnd(SquareLetterView view) {
    }

    @Override
    public void onWatchUpdate(SquareLetterView view) {
        adapter.removePhoto(view);
        // notifyDataSetChanged makes the list redraw after the photo is removed.
        adapter.notifyDataSetChanged();
    }
}
