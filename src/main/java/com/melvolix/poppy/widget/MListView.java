/*
 * ListView that skips laying out its children while the static LetterStageView.fullScreen flag is
 * set, so its items keep their current positions.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MListView extends ListView
{
	public MListView(Context context)
	{
		super(context);
	}

	public MListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public MListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	@Override
	protected void layoutChildren()
	{
		if (!LetterStageView.fullScreen)
			super.layoutChildren();
	}
}
