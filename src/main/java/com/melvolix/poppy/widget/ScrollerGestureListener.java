/*
 * Turns gestures on a ScrollerLayout into paging: drags move the content within bounds, while
 * quick flings and single taps jump a screen through the layout's scroll methods after setting
 * flingHandled.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

class ScrollerGestureListener implements GestureDetector.OnGestureListener {

	final ScrollerLayout layout;
	final Context context;

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Slower flings change nothing but are still reported as consumed; positive velocity, a
		// finger moving right, goes back a screen, never below 0 or past the last child.
		if (Math.abs(velocityX) > ViewConfiguration.get(context)
				.getScaledMinimumFlingVelocity()) {
			if (velocityX > 0 && layout.currentScreen > 0) {
				layout.flingHandled = true;
				layout.scrollToScreen(layout.currentScreen - 1);
			} else if (velocityX < 0
					&& layout.currentScreen < layout.getChildCount() - 1) {
				layout.flingHandled = true;
				layout.scrollToScreen(layout.currentScreen + 1);
			}

		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Scroll to follow the motion event
		if ((distanceX > 0 && layout.currentScreen < layout.getChildCount() - 1)
				|| (distanceX < 0 && layout.getScrollX() > 0)) {
			// distanceX is the previous position minus the current one, so positive means the
			// finger moved left; moving forward stops on the last screen and moving back stops at
			// scroll offset 0.
			layout.scrollBy((int) distanceX, 0);

		}
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Any single tap advances through scrollToNext.
		layout.flingHandled = true;
		layout.scrollToNext();
		return true;
	}

	ScrollerGestureListener(ScrollerLayout scrollerLayout, Context context2) {
		layout = scrollerLayout;
		context = context2;
	}
}
