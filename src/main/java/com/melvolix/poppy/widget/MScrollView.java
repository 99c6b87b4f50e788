/*
 * ScrollView with an elastic edge. While the view is at its top or bottom, a drag scrolls the
 * first child itself by 40% of the finger's movement. On release, a non-zero child offset starts a
 * rebound that ScrollHandler carries out.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MScrollView extends ScrollView
{
	View content;
	
	private float lastY;
	int scrollOffset = 0;
	boolean rebounding = false;
	int step = 0;
	Handler reboundHandler = new ScrollHandler(this);
	
	Context context;

	public MScrollView(Context context)
	{
		super(context);
		this.context = context;
	}

	public MScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public MScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	@Override
	protected void onFinishInflate()
	{
		if (getChildCount() > 0)
			content = getChildAt(0);
	}

	/**
	 * Records the start position here even when a child takes the down event.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
			lastY = event.getY();
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = false;
		if (content == null)
			ret = super.onTouchEvent(event);
		else
		{
			handleTouch(event);
			ret = super.onTouchEvent(event);
		}
		
		return ret;
	}

	private void handleTouch(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_MOVE:

			float currentY = event.getY();
			// Positive when the finger moves up, so a 50-pixel drag down gives dy -50 and scrolls
			// the child by -20.
			int dy = (int) (lastY - currentY);
			lastY = currentY;
			
			if (isAtEdge())
			{
				int currentOffset = content.getScrollY();
				// The check is made before scrolling, so a single move can carry the offset a
				// little past 200 in either direction.
				if (currentOffset < 200 && currentOffset > -200)
				{
					rebounding = false;
					content.scrollBy(0, (int) (dy * 0.4F));
				}
			}

			break;

		case MotionEvent.ACTION_UP:
			
			int offset = content.getScrollY();
			if (offset != 0)
			{
				rebounding = true;
				startRebound();
			}
			break;

		}
	}

	private boolean isAtEdge()
	{
		int ScaleViewHeight = content.getMeasuredHeight();
		int scrollViewHeight = getHeight();
		
		// With a 1500-pixel child in an 800-pixel view, the bottom edge is at 700.
		int maxScrollY = ScaleViewHeight - scrollViewHeight;
		
		int currentScrollY = getScrollY();
		
		return (currentScrollY == 0 || currentScrollY == maxScrollY);
	}
	
	private void startRebound()
	{
		scrollOffset = content.getScrollY();
		// An offset of -120 gives steps of -12; integer division makes offsets from -9 to 9 give a
		// step of 0.
		step = scrollOffset / 10;
		
		reboundHandler.sendEmptyMessage(0);
	}
}
