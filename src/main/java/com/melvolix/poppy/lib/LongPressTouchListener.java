/*
 * Turns a view's raw touch stream into click and long-press callbacks, which subclasses supply by
 * overriding the empty hook methods. ACTION_DOWN marks the gesture as a click and schedules a
 * runnable after longPressTimeout milliseconds. If that runnable fires before UP or CANCEL removes
 * it, the state becomes LONGPRESS, every ancestor is told not to intercept, and onLongPress runs.
 * UP and CANCEL reset the state and let ancestors intercept again, and UP also picks onClick2 or
 * onLongPressEnd from the state.
 */
package com.melvolix.poppy.lib;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class LongPressTouchListener implements View.OnTouchListener
{
	private int longPressTimeout;
	private TouchState state = TouchState.NONE;
	/**
	 * Saved on ACTION_DOWN so the delayed runnable knows whose ancestors to block.
	 */
	private View view;
	/**
	 * new Handler() binds to the Looper of the thread that builds the listener, so it must be
	 * built on a thread that has one, normally the UI thread, where the long-press runnable then
	 * runs.
	 */
	private Handler handler = new Handler();
	private Runnable longPressRunnable = new LongPressRunnable();
	private static String tag = "MTouchListener";

	private class LongPressRunnable implements Runnable
	{
		@Override
		public void run()
		{
			LogUtils.logDebug(tag, "LongPressedRunnable==run");
			requestDisallowIntercept(view, true);
			state = TouchState.LONGPRESS;
			onLongPress();
		}

	}

	public LongPressTouchListener(int longPressTimeout)
	{
		this.longPressTimeout = longPressTimeout;
	}

	public void onPressDown()
	{
	}

	public void onPressUp()
	{
	}

	public void onPressCancel()
	{
	}

	public void onMove(MotionEvent event)
	{
	}

	public void onClick2()
	{
	}

	public void onLongPress()
	{
	}

	public void onLongPressEnd()
	{
	}

	public TouchState getState()
	{
		return state;
	}

	public enum TouchState
	{
		NONE, CLICK, LONGPRESS
	}

	/**
	 * Walks every ancestor up to the root and sets the same flag on each, not only on the
	 * immediate parent.
	 */
	private void requestDisallowIntercept(View v, boolean isIntercept)
	{
		//递归往parent传递
		LogUtils.logDebug(tag, "requestInterceptTouchEventRecursively==" + isIntercept);
		if (null != v)
		{
			ViewParent parent = v.getParent();
			while (null != parent)
			{
				parent.requestDisallowInterceptTouchEvent(isIntercept);
				parent = parent.getParent();
			}
		} else
		{
			LogUtils.logDebug(tag, "request view is null");
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			LogUtils.logDebug(tag, "on touch click");

			state = TouchState.CLICK;
			this.view = view;
			onPressDown();
			handler.postDelayed(longPressRunnable, longPressTimeout);
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			LogUtils.logDebug(tag, "on touch MOVE");
			onMove(event);
			// Returning false lets the view's own onTouchEvent also see moves. Movement neither
			// cancels the pending long press nor changes the state.
			return false;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP)
		{
			LogUtils.logDebug(tag, "on touch up");

			handler.removeCallbacks(longPressRunnable);
			onPressUp();
			if (state == TouchState.CLICK)
			{
				onClick2();
			}
			else if (state == TouchState.LONGPRESS)
			{
				LogUtils.logDebug(tag, "on longpress end");
				onLongPressEnd();
			}
			state = TouchState.NONE;
			requestDisallowIntercept(view, false);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			LogUtils.logDebug(tag, "on touch cancel");

			handler.removeCallbacks(longPressRunnable);
			// The state is cleared before onPressCancel, and onLongPressEnd is not called even
			// when a long press had already fired.
			state = TouchState.NONE;
			onPressCancel();
			requestDisallowIntercept(view, false);
		}
		// DOWN, UP, CANCEL and any other action are reported as consumed. Consuming DOWN is what
		// keeps the rest of the gesture coming to this listener.
		return true;
	}

}
