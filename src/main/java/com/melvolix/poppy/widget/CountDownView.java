/*
 * Draws a countdown as a pie: a full background disc with a wedge over it for the share of
 * duration that remains, ending at twelve o'clock. startCountdown hands this view and the duration
 * to a CountDownTickTimer that ticks every 100 ms.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

public class CountDownView extends View
{
	private Paint paint;
	private RectF arcBounds;
	private int frontColor, bgColor;
	/**
	 * In milliseconds, since it is passed to the timer as its length.
	 */
	private long duration = 10000; 
	public int getBgColor()
	{
		return bgColor;
	}
	public void setBgColor(int bgColor)
	{
		this.bgColor = bgColor;
	}
	public int getFrontColor()
	{
		return frontColor;
	}
	public void setFrontColor(int frontColor)
	{
		this.frontColor = frontColor;
	}
	public long getDuration()
	{
		return duration;
	}
	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	private CountDownTimer timer;
	private float sweepAngle = 0;
	long remaining = duration;

	public CountDownView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public CountDownView(Context context)
	{
		this(context, null);
	}

	public CountDownView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	/**
	 * Runs on every draw, so the arc bounds follow the view's current width and height.
	 */
	public void initPaint()
	{
		paint = new Paint();
		int width = getWidth();
		int height = getHeight();
		arcBounds = new RectF(0, 0, width, height);
		frontColor = Color.argb(100, 50, 50, 50);
		bgColor = Color.argb(150, 200, 200, 200);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		initPaint();

		// With remaining 7500 of 10000, sweepAngle is 90, so the wedge starts at 0 degrees (three
		// o'clock) and sweeps 270 degrees clockwise back to the top.
		sweepAngle = 360 - (float) remaining / duration * 360;
		// Start draw ring
		paint.setAntiAlias(true);
		paint.setColor(bgColor);
		canvas.drawArc(arcBounds, 0, 360, true, paint);
		paint.setColor(frontColor);
		canvas.drawArc(arcBounds, sweepAngle - 90, 360 - sweepAngle, true, paint);
	}

	public void startCountdown()
	{
		sweepAngle = 0;
		timer = new CountDownTickTimer(this, duration, 100).start();
	}

	/**
	 * The null check covers a view whose countdown never started.
	 */
	public void cancelCountdown()
	{
		if (timer != null)
			timer.cancel();
	}
}
