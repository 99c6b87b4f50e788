package com.melvolix.poppy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvolix.poppy.lib.ScreenUtils;

/**
 * A very simple progress bar.
 * The progress bar supports changing width.
 */
public class MProgressBar extends TextView
{
	public MProgressBar(Context context)
	{
		super(context);
		init(context);
	}
	
	private void init(Context context)
	{
		// Starts 30 dp wide. The height is always 3 dp.
		setProgress(ScreenUtils.dpToPx(getResources(), 30));
	}

	public MProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Set a new progress with new width
	 * @param width The new width
	 */
	public void setProgress(int width)
	{
		// New params replace the old ones on each call, so the parent must be a LinearLayout and
		// margins set elsewhere are lost.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, 
				ScreenUtils.dpToPx(getResources(), 3));
		setLayoutParams(params);
	}
}
