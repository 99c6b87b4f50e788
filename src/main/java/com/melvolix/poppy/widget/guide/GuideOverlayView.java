/*
 * Dims the whole view with a translucent black layer while leaving the target rectangles much
 * lighter. Subclasses draw their hint images on top after calling this draw. The manager supplies
 * the rectangles through setOriginPoints before the view is shown, and every drawing pass reads
 * them.
 */
package com.melvolix.poppy.widget.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class GuideOverlayView extends View{

	protected Paint paint;
	protected Rect[] originPoints;

	public GuideOverlayView(Context context){
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	public void setOriginPoints(Rect[] rect){
		originPoints = rect;
	}

	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
		drawMask(canvas);
	}

	// Dims the whole view except the highlighted rectangles
	private void drawMask(Canvas canvas){
		canvas.save();
		paint.setARGB(0xc8, 0, 0, 0);

		final int width = getWidth();
		final int height = getHeight();

		Rect screen = new Rect(0, 0, width, height);

		Path path = new Path();
		for( int i = 0; i < originPoints.length; i++ ){

			Rect rect = originPoints[i];

			path.moveTo(rect.left, rect.top);
			path.addRect(new RectF(rect), Path.Direction.CCW);
		}
		path.close();

		// The rectangles are drawn first. SRC_OUT then keeps the screen fill only in proportion to
		// what is not yet covered, so the targets end up far lighter than the rest.
		canvas.drawPath(path, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		canvas.drawRect(screen, paint);
		// The shared paint is reset so that later drawing with it starts in the normal mode.
		paint.setXfermode(null);
		canvas.restore();
	}

}
