/*
 * Draws a hint overlay for one target. After the base mask, it decodes hand, text and corner
 * images and places each one relative to the first rectangle. Each bitmap is recycled right after
 * it is drawn.
 */
package com.melvolix.poppy.widget.guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ScreenUtils;

public class ImageHintGuide extends GuideOverlayView{

	public ImageHintGuide(Context context) {
		super(context);
	}

	@Override
	public void draw(Canvas canvas){
		super.draw(canvas);
		final int width = getWidth();
		final int height = getHeight();
		Rect image = originPoints[0];

		Bitmap handViewImage = BitmapFactory.decodeResource(getResources(), R.drawable.guide_hand_view_image);
		// With a 100px-wide target and a 60x60 hand, x is left + 50 - 40 = left + 10 and y is top
		// + 40. Integer division truncates both.
		canvas.drawBitmap(handViewImage, image.left + (image.width()/2 - handViewImage.getWidth()*2/3),
										 image.top + handViewImage.getHeight()/3*2, null);
		handViewImage.recycle();

		Bitmap tip1 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_text_1);
		canvas.drawBitmap(tip1, image.left + image.width() / 3,
								image.bottom + ScreenUtils.dpToPx(getResources(), 15), null);

		tip1.recycle();

		Bitmap corner1 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_corner_1);
		canvas.drawBitmap(corner1, image.right - corner1.getWidth()/2,
								   image.top - corner1.getHeight()/2, null);
		corner1.recycle();

		Bitmap corner3 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_corner_3);
		// This corner sits flush against the target's left edge, one third of the way down.
		canvas.drawBitmap(corner3, image.left - corner3.getWidth(), image.top+image.height()/3, null);
		corner3.recycle();

		Bitmap corner4 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_corner_4);
		// This corner starts at the target's right edge, with its bottom level with the target's
		// bottom.
		canvas.drawBitmap(corner4, image.right, image.bottom-corner4.getHeight(), null);
		corner4.recycle();
	}
}
