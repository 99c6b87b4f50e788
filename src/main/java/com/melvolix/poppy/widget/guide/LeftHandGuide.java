/*
 * Draws a hint overlay for one target without calling super.draw, so the base rectangular mask is
 * skipped. Instead it dims everything except a 16dp-radius circle centred on the first rectangle,
 * then draws a hand image and a text image beside it.
 */
package com.melvolix.poppy.widget.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ScreenUtils;

public class LeftHandGuide extends GuideOverlayView {

	public LeftHandGuide(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas){
		paint.setARGB(0xc8, 0, 0, 0);
		final int width = getWidth();
		final int height = getHeight();

		Rect screen = new Rect(0, 0, width, height);
		Rect left = originPoints[0];
		// The centre uses float division so odd sizes keep the half pixel: a 33px-wide target at
		// left 10 gives an x of 26.5.
		float centerX = (float)left.left + (float)left.width() / 2;
		float centerY = (float)left.top + (float)left.height() / 2;

		// Round cut-out around the first target instead of the rectangular mask
		canvas.drawCircle(centerX, centerY, ScreenUtils.dpToPx(getResources(), 16), paint );
		// This is the same SRC_OUT step as the base mask: the screen fill is kept only where the
		// circle did not already cover.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
		canvas.drawRect(screen, paint);

		Bitmap tipLeft = BitmapFactory.decodeResource(getResources(), R.drawable.guide_hand_left);
		canvas.drawBitmap(tipLeft, left.left - ScreenUtils.dpToPx(getResources(), 10), left.top+tipLeft.getHeight()/2, null);
		tipLeft.recycle();

		Bitmap tip2 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_text_2);
		// The text starts 140dp left of the target and 10dp below its bottom edge.
		canvas.drawBitmap(tip2, left.left - ScreenUtils.dpToPx(getResources(), 140), left.bottom + ScreenUtils.dpToPx(getResources(), 10), null);
		tip2.recycle();


	}
}
