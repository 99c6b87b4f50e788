/*
 * Scroller that makes every scroll use its own duration, 500 ms unless set otherwise, and installs
 * itself in a ViewPager so page changes animate at that speed.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller {
	Context context;

	private int duration = 500;

	public ViewPagerScroller(Context context)
	{
		super(context);
		this.context = context;
	}

	public void attachToPager(ViewPager pager, int duration) {
		try {
			// Replace the pager's private scroller field with this instance
			Field f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);

			setDuration(duration);

			f.set(pager, this);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		// Both overloads ignore any caller-supplied duration and use the field instead.
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, duration);
	}

	public void setDuration(int time)
	{
		duration = time;
	}
}
