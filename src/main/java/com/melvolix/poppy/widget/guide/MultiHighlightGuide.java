/*
 * Draws a hint overlay for two targets, so it needs at least two rectangles. After the base mask,
 * it draws a hand on each target, a text image near each, and corner images around them. The first
 * text is moved when it would fall low or run off the right side.
 */
package com.melvolix.poppy.widget.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ScreenUtils;

public class MultiHighlightGuide extends GuideOverlayView {

	public MultiHighlightGuide(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
		Rect tip1 = originPoints[0];
		Rect tip2 = originPoints[1];
		final int width = getWidth();
		final int height = getHeight();

		Bitmap handRight = BitmapFactory.decodeResource(getResources(), R.drawable.guide_hand_right);
		canvas.drawBitmap(handRight, tip1.left + tip1.width()/2,
										  tip1.top + ScreenUtils.dpToPx(getResources(), 15), null);
		// The same hand bitmap is drawn twice before it is recycled, so both draws must happen
		// first.
		canvas.drawBitmap(handRight, tip2.left + tip2.width()/2,
										tip2.top + tip2.height()/2, null);
		handRight.recycle();

		Bitmap tip4 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_text_4);
		float textTop = tip1.left + (float)tip1.width() / 3;
		float textBottom = tip1.bottom+ ScreenUtils.dpToPx(getResources(), 15);
		// Place the text above the target when it would fall into the lower third
		if( textBottom > (float)height * 2 / 3.0f ){
			textBottom = tip1.top  - tip4.getHeight() - ScreenUtils.dpToPx(getResources(), 10);
		}

		// Keep the text inside the right edge
		if( tip4.getWidth() + textTop > width ){
			textTop = width - tip4.getWidth();
		}
		canvas.drawBitmap(tip4, textTop, textBottom, null);
		tip4.recycle();

		Bitmap tip5 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_text_5);
		canvas.drawBitmap(tip5, tip2.left - tip5.getWidth()/2, tip2.bottom + ScreenUtils.dpToPx(getResources(), 10), null);
		tip5.recycle();

		Bitmap corner2 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_corner_2);
		// The same corner image marks the top-left of both targets, centred on each corner point.
		canvas.drawBitmap(corner2, tip1.left-corner2.getWidth()/2, tip1.top - corner2.getHeight()/2, null);
		canvas.drawBitmap(corner2, tip2.left - corner2.getWidth()/2, tip2.top - corner2.getHeight()/2, null);
		corner2.recycle();

		Bitmap corner6 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_corner_6);
		canvas.drawBitmap(corner6, tip1.left - corner6.getWidth(), tip1.bottom, null);
		corner6.recycle();

		Bitmap corner4 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_corner_4);
		canvas.drawBitmap(corner4, tip1.right, tip1.bottom-corner4.getHeight(), null);
		corner4.recycle();
	}


}
