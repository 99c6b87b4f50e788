/*
 * Turns a downward drag on the container into a refresh request. onInterceptTouchEvent follows
 * each gesture from its down point. It takes the gesture over once the finger has moved down more
 * than the touch slop, provided the view is enabled, not already refreshing, and its content is at
 * its top. onTouchEvent then updates the header hint, and a release past pullDistance calls
 * startRefresh, which sets refreshing, shows the loading text and calls the listener. refreshing
 * stays true, which blocks new pulls and startRefresh calls, until finishRefresh clears it.
 */
package com.melvolix.poppy.widget;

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
 * Vertical container that puts a state line above the content given in XML. Pulling the content
 * down while it is at its top, or calling startRefresh, starts a refresh until finishRefresh.
 * There is no animation.
 */
public class NLPullRefreshView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh(NLPullRefreshView view);
    }

    private final TextView headerView;
    private RefreshListener refreshListener;
    private boolean enabled = true;
    private boolean refreshing;

    private final int touchSlop;
    private final float pullDistance;
    private float downY;
    /**
     * dragging is true only while a gesture has been taken over from the children. It is reset on
     * every ACTION_DOWN and on release.
     */
    private boolean dragging;

    public NLPullRefreshView(Context context) {
        this(context, null);
    }

    public NLPullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This is 60 dp in pixels. At density 3 it is 180 px, so a release 200 px below the down
        // point refreshes and a release 150 px below does not.
        pullDistance = 60 * getResources().getDisplayMetrics().density;

        // Added before the XML children, so it stays the first child.
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        headerView.setPadding(0, padding, 0, padding);
        headerView.setVisibility(View.GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * When false, pulling and startRefresh do nothing.
     */
    public void setEnable(boolean enable) {
        enabled = enable;
    }

    public void startRefresh() {
        // A refresh that is already running is not restarted, so the listener is called once per
        // refresh.
        if (!enabled || refreshing) {
            return;
        }
        refreshing = true;
        headerView.setText(R.string.pull_to_refresh_header_hint_loading);
        headerView.setVisibility(View.VISIBLE);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    public void finishRefresh() {
        // enabled is not checked here, so finishRefresh clears the state even after
        // setEnable(false).
        refreshing = false;
        headerView.setVisibility(View.GONE);
    }

    private boolean isContentAtTop() {
        // Child 0 is always the header, so child 1 is the first XML child. With no such child, the
        // view always counts as at its top.
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        return content == null || !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() - downY > touchSlop && enabled && !refreshing && isContentAtTop()) {
                    dragging = true;
                }
                break;
        }
        // Returning true takes the rest of the gesture from the children, so later events go to
        // onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Gestures that were not taken over keep LinearLayout's default handling.
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        float dy = event.getY() - downY;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                headerView.setText(dy > pullDistance ? R.string.pull_to_refresh_header_hint_ready
                        : R.string.pull_to_refresh_header_hint_normal);
                headerView.setVisibility(View.VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancel never refreshes, even past the distance; it only hides the header.
                if (event.getAction() == MotionEvent.ACTION_UP && dy > pullDistance) {
                    startRefresh();
                } else {
                    headerView.setVisibility(View.GONE);
                }
                break;
        }
        return true;
    }
}
