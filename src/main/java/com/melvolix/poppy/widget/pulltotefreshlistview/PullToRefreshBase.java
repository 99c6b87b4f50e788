/*
 * Turns vertical drags on the container into refresh and load-more requests for a view T that the
 * subclass builds. onInterceptTouchEvent records the down point. Once the finger passes the touch
 * slop, it sets dragDirection to 1 for a pull down (refresh enabled, not already refreshing, T at
 * its top) or to -1 for a pull up (load enabled, T at its bottom), which takes the gesture from T.
 * onTouchEvent then shows header hints, and a release past pullDistance calls
 * startPullDownRefreshing or startPullUpRefreshing. Each of these sets a busy flag, updates its
 * state line and calls the listener, and the matching complete method clears the flag.
 */
package com.melvolix.poppy.widget.pulltotefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolix.poppy.R;

/**
 * Vertical container around a refreshable view T, with a header line above it for the
 * pull-down state and a footer line (placed by the subclass) for the load-more state.
 * Pulling down while T is at its top refreshes; pulling up at its bottom loads more when
 * pull-load is enabled. There is no animation.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Told when the user asks for newer data (pull down) or for more data (pull up or scroll-load).
     */
    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final TextView headerView;
    protected final TextView footerView;
    private final T refreshableView;
    private OnRefreshListener<T> refreshListener;

    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = false;
    private boolean scrollLoadEnabled = false;
    private boolean hasMoreData = true;
    private String noMoreDataText;
    /**
     * pullDownRefreshing and pullUpRefreshing are the busy flags. Each is cleared only by its own
     * complete method.
     */
    private boolean pullDownRefreshing;
    private boolean pullUpRefreshing;

    private final int touchSlop;
    private final float pullDistance;
    private float downY;
    /**
     * dragDirection is 0 for no drag, 1 for a pull down and -1 for a pull up. It is reset on each
     * ACTION_DOWN and on release.
     */
    private int dragDirection;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This is 60 dp in pixels; at density 2.0 it is 120 px.
        pullDistance = 60 * getResources().getDisplayMetrics().density;

        headerView = createStateView(context);
        headerView.setVisibility(View.GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerView = createStateView(context);
        footerView.setVisibility(View.GONE);

        // Created after both state views exist, so createRefreshableView can use footerView.
        refreshableView = createRefreshableView(context, attrs);
        // Height 0 with weight 1 makes T fill the space left below the header.
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /**
     * Builds the hosted view. Called from the constructor, so it must not use the subclass's own
     * fields; footerView is already set and is the subclass's to place.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private static TextView createStateView(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        return view;
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullLoadEnabled = enabled;
    }

    /**
     * With scroll-load on, reaching the end of the list loads more without a pull.
     */
    public void setScrollLoadEnabled(boolean enabled) {
        scrollLoadEnabled = enabled;
        updateFooter();
    }

    public boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    /**
     * Starts a pull-down refresh after delayMillis, as if the user had pulled. There is no
     * scroll animation, so smoothScroll changes nothing.
     */
    public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
        // Posted to this view's message queue, so the refresh starts on the UI thread after the
        // delay. pullRefreshEnabled is not checked, and a refresh that is already running makes
        // the call do nothing.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startPullDownRefreshing();
            }
        }, delayMillis);
    }

    public void onPullDownRefreshComplete() {
        pullDownRefreshing = false;
        headerView.setVisibility(View.GONE);
    }

    public void onPullUpRefreshComplete() {
        pullUpRefreshing = false;
        // updateFooter then hides the footer, or shows the no-more-data text if hasMoreData is
        // false.
        updateFooter();
    }

    /**
     * Without more data, load-more stops and the footer shows noMoreDataText, or the default
     * text when that is null.
     */
    public void setHasMoreData(boolean hasMoreData, String noMoreDataText) {
        this.hasMoreData = hasMoreData;
        this.noMoreDataText = noMoreDataText;
        updateFooter();
    }

    private void startPullDownRefreshing() {
        // A second refresh request while one is running is dropped. pullUpRefreshing is not
        // checked, so a refresh can start during a load-more.
        if (pullDownRefreshing) {
            return;
        }
        pullDownRefreshing = true;
        headerView.setText(R.string.pull_to_refresh_header_hint_loading);
        headerView.setVisibility(View.VISIBLE);
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    /**
     * Loads more unless a load or refresh is running or there is no more data.
     */
    protected void startPullUpRefreshing() {
        if (pullUpRefreshing || pullDownRefreshing || !hasMoreData) {
            return;
        }
        pullUpRefreshing = true;
        updateFooter();
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    private void updateFooter() {
        // Order matters: a running load shows the loading text even when hasMoreData is false.
        if (pullUpRefreshing) {
            footerView.setText(R.string.pull_to_refresh_header_hint_loading);
            footerView.setVisibility(View.VISIBLE);
        } else if (!hasMoreData) {
            if (noMoreDataText != null) {
                footerView.setText(noMoreDataText);
            } else {
                footerView.setText(R.string.pull_to_refresh_no_more_data);
            }
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    protected boolean isReadyForPullDown() {
        // True when T cannot scroll further up, that is, when its top is showing. An empty or
        // short T counts as both at its top and at its bottom.
        return !refreshableView.canScrollVertically(-1);
    }

    protected boolean isReadyForPullUp() {
        return !refreshableView.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // Down is tested first, so the sign of dy decides. A pull up is taken even while a
                // load or refresh runs, and startPullUpRefreshing filters it later.
                if (dy > touchSlop && pullRefreshEnabled && !pullDownRefreshing && isReadyForPullDown()) {
                    dragDirection = 1;
                } else if (dy < -touchSlop && pullLoadEnabled && isReadyForPullUp()) {
                    dragDirection = -1;
                }
                break;
        }
        // Any non-zero direction takes the rest of the gesture away from T.
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures that were not taken over keep LinearLayout's default handling.
        if (dragDirection == 0) {
            return super.onTouchEvent(event);
        }
        float dy = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // A pull up shows no hint while dragging; only the release matters.
                if (dragDirection > 0) {
                    headerView.setText(dy > pullDistance ? R.string.pull_to_refresh_header_hint_ready
                            : R.string.pull_to_refresh_header_hint_normal);
                    headerView.setVisibility(View.VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example with pullDistance 120: releasing 150 px below the down point refreshes,
                // releasing 150 px above it loads more, and a release 100 px either way does
                // neither. A cancel never starts either one.
                if (dragDirection > 0 && dy > pullDistance && event.getAction() == MotionEvent.ACTION_UP) {
                    startPullDownRefreshing();
                } else if (dragDirection < 0 && -dy > pullDistance && event.getAction() == MotionEvent.ACTION_UP) {
                    startPullUpRefreshing();
                } else if (!pullDownRefreshing) {
                    headerView.setVisibility(View.GONE);
                }
                dragDirection = 0;
                break;
        }
        return true;
    }
}
