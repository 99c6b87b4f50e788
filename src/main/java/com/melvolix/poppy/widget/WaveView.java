/*
 * Draws a scrolling waveform of the last 80 amplitude samples as vertical lines centred on the
 * middle of the view, oldest on the left.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {

	private Context context;
	private Paint paint;
	private int[] heights = new int[80];
	
	public WaveView(Context context) {
		super(context);
		setContext(context);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setContext(context);
	}
	
	public WaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setContext(context);
	}
	
	private void setContext(Context context) {
		this.context = context;
	}
	
	public void addAmplitude(int amplitude) {
		int h = this.getHeight();
		// Before layout the height is 0, so 100 is used instead to avoid dividing by zero.
		if (h == 0) h = 100;
		
		// Scales samples so that bar height is h times the square root of amplitude over 500: with
		// h at 100, an amplitude of 500 gives 100 and 125 gives 50.
		float a = 500f/(h*h);
		
		for (int i = 0; i < heights.length; i++) {
			if (i+1 < heights.length) {
				// Each value is clamped to the height as it shifts left, so the newest sample can
				// exceed h until the next call.
				if (heights[i+1] > h) {
					heights[i+1] = h;
				}
				heights[i] = heights[i+1];
			}
		}
		
		heights[heights.length - 1] = (int) Math.sqrt(amplitude/a);
		
		postInvalidate();
	}
	
	public void reset() {
		heights = new int[80];
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		ensurePaint();
		
		int w = this.getWidth();
		int h = this.getHeight();
		
		float stepX = w/(float)heights.length;
		
		canvas.save();
		
		for (int i = 0; i < heights.length; i++) {
			int x = (int) (i*stepX);
			int height = heights[i];
			int startY = (h-height)/2;
			int stopY = startY + height;
			
			// Adding 1 to stopY draws at least a one-pixel line, even for a zero height.
			canvas.drawLine(x, startY, x, stopY+1, paint);
		}
		
		canvas.restore();
	}
	
	private void ensurePaint() {
		if (paint == null) {
			paint = new Paint();
			paint.setColor(0xffffffff);
		}
	}
}
