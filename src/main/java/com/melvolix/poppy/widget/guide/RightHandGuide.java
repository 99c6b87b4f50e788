/*
 * Draws a hint overlay for one target. On top of the base mask, it draws a right-hand image
 * starting at the target's horizontal centre and half the image height below its top. It then
 * draws a text image 120dp left of the target and 10dp below it.
 */
package com.melvolix.poppy.widget.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ScreenUtils;

public class RightHandGuide extends GuideOverlayView{

	public RightHandGuide(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
		Rect right = originPoints[0];

		Bitmap tipRight = BitmapFactory.decodeResource(getResources(), R.drawable.guide_hand_right);
		canvas.drawBitmap(tipRight, right.left+right.width()/2, right.top+tipRight.getHeight()/2, null);
		tipRight.recycle();

		Bitmap tip7 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_text_7);
		canvas.drawBitmap(tip7, right.left - ScreenUtils.dpToPx(getResources(), 120), right.bottom + ScreenUtils.dpToPx(getResources(), 10), null);
		tip7.recycle();
	}
}
