/*
 * A horizontal pager: each child is placed one layout-width after the last, and the layout scrolls
 * between them with a Scroller animation. Touches go to a GestureDetector. On ACTION_UP the layout
 * snaps to the nearest screen unless flingHandled is already set, then notifies
 * afterScrollListener. scrollToScreen starts a 500 ms animation and computeScroll advances it,
 * while currentScreen changes to the target at once.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class ScrollerLayout extends LinearLayout {
	
	private Scroller scroller;
	private GestureDetector gestureDetector;
	int currentScreen;
	/**
	 * When true at ACTION_UP the snap is skipped; onTouchEvent clears it after every up.
	 */
	boolean flingHandled;
	private AfterScrollListener afterScrollListener;
	
	public interface AfterScrollListener {
		public void onAfterScroll();
	}
	
	public void setAfterScrollListener(AfterScrollListener listener) {
		this.afterScrollListener = listener;
	}
	
    public ScrollerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }

	public ScrollerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ScrollerLayout(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context) {
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new ScrollerGestureListener(this, context));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	// Children are laid out side by side, one screen width each
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) { 
		// Children move only when the bounds changed. Example: in a 1080 px wide layout, child 2
		// spans 2160 to 3240.
		if (changed) {
			for(int i=0; i<getChildCount(); i++) {
				View child = getChildAt(i);
				child.setVisibility(View.VISIBLE);
				child.layout(i * (r-l) + 0, 0, (r-l) * (i+1), b-t);
			}
		}
	}
	
	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) { 
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		gestureDetector.onTouchEvent(event);
		
		switch(event.getAction()){
		case android.view.MotionEvent.ACTION_UP:
			if (!flingHandled) {
				snapToNearest();
			}
			flingHandled = false;
			// Called on every up with no null check, so a listener has to be set before touches
			// arrive.
			afterScrollListener.onAfterScroll();
			break;
		}
		
		// Always returns true, so the layout keeps getting the rest of each gesture.
		return true;
	}
	
	public void scrollToScreen(int screen) {
		
		if (getFocusedChild() != null && screen != currentScreen && getFocusedChild() == getChildAt(currentScreen)) {
			getFocusedChild().clearFocus();
		}

		final int scrollX = getWidth() * screen;
		final int dx = scrollX - getScrollX();

		scroller.startScroll(getScrollX(), 0, dx, 0, 500);
		invalidate();
		currentScreen = screen;
	}
	
	private void snapToNearest() {
		// Rounds the scroll position to the nearest screen: width 1080 and scrollX 1700 give (1700
		// + 540) / 1080 = 2.
		final int nextScreen = (getScrollX() + (getWidth() / 2)) / getWidth();
		scrollToScreen(nextScreen);
	}
	
	public void scrollToNext() {
		scrollToScreen(Math.min(currentScreen + 1, getChildCount() - 1));
	}

	public void setCurrentScreenIndex(int index) {
		// Jumps there without animation; the index is clamped between 0 and the child count.
		currentScreen = Math.max(0, Math.min(index, getChildCount()));
		scrollTo(currentScreen * getWidth(), 0);
		invalidate();
	}
	
	public Scroller getScroller() {
		return scroller;
	}
	
	public int getCurIndex() {
		return currentScreen;
	}

}
