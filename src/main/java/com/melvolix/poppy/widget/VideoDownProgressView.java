/*
 * Draws a download indicator: a white circle outline plus a translucent white pie slice whose
 * sweep is set through setAngle. The size comes from onSizeChanged, and each setAngle call stores
 * the sweep and schedules a redraw.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class VideoDownProgressView extends View {
	private int width = 0;
	private int height = 0;
	/**
	 * Pixels that the pie slice is kept in from each edge.
	 */
	private final float inset = 3.0f;
	private float angle = 0.0f;
	
	private Paint circlePaint = null;
	private Paint arcPaint = null;
	private PaintFlagsDrawFilter drawFilter;
	
	public VideoDownProgressView(Context context) {
		super(context);
		initPaints();
	}

	public VideoDownProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}
	
	public VideoDownProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}
	
	private void initPaints() {
		
		circlePaint = new Paint();
		circlePaint.setColor(Color.WHITE);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(3.0f);
		circlePaint.setAntiAlias(true);
		
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.FILL);
		arcPaint.setColor(0x88ffffff);
		arcPaint.setAntiAlias(true);
		
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width  = w;
		height = h;
	}

	public void setAngle(float angle) {
		this.angle = angle;
		invalidate();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		super.dispatchDraw(canvas);
		
		canvas.setDrawFilter(drawFilter);
		// The radius is half the width minus half the 3 px stroke, so the outline stays inside the
		// bounds; the height is not used for it.
		canvas.drawCircle(width/2f, height/2f, width/2f - 1.5f, circlePaint);
		// The sweep starts at 3 o'clock and runs clockwise: angle 90 fills the quarter down to 6
		// o'clock, and 360 fills the whole disc.
		canvas.drawArc(new RectF(
				inset,
				inset, 
				width - inset, 
				height - inset), 
		0f, angle, true, arcPaint);
	}
}
