/*
 * Draws its bitmap as a normal BitmapDrawable and, when the flag given at construction is set,
 * adds a small colored dot at the bitmap's top-right corner, using canvas coordinates rather than
 * the drawable's bounds.
 */
package com.melvolix.poppy.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

public class CircleBitmapDrawable extends BitmapDrawable {

	private int circleColor = 0xffff7854;

	private boolean showCircle = false;

	public CircleBitmapDrawable(Resources res, Bitmap bitmap, boolean showCircle) {
		super(res, bitmap);
		this.showCircle = showCircle;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (showCircle) {
			Paint paint = new Paint();
			paint.setAntiAlias(true); //去除锯齿
			paint.setStyle(Paint.Style.STROKE); //设置空心
			paint.setStrokeWidth(10);
			paint.setColor(circleColor);

			float x = getBitmap().getWidth();
			float y = 0;
			// The stroke is centered on the circle's path, so radius 5 with stroke width 10 paints
			// from 0 to 10 px around the point, which reads as a solid dot of radius 10.
			float radius = 5.0f;
			canvas.drawCircle(x, y, radius, paint);
		}
	}
}
