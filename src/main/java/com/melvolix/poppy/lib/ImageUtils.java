/*
 * Bitmap helpers. fitToScreen turns an image to the screen's orientation, scales it and
 * center-crops it to the screen size, recycling each bitmap it replaces; on OutOfMemoryError it
 * returns the bitmap held at that step. centerCrop draws the middle region matching the target
 * aspect ratio into a new bitmap. computeSampleOptions reads only the image bounds to choose
 * inSampleSize, and decodeFileSafely decodes with those options.
 */
package com.melvolix.poppy.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

public class ImageUtils {

	private static float defaultRatio  = 7;

	public static Bitmap fitToScreen(Bitmap bitmap, int sw, int sh) {

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		LogUtils.logDebug("ImageUtils", "sreen size: " + sw + " " + sh);
		LogUtils.logDebug("ImageUtils", "bitmap size: " + width + " " + height);

		Bitmap ret;
		Matrix matrix = new Matrix();
		try {
			// The product is negative when one is landscape and the other portrait: an 800x600
			// bitmap on a 480x800 screen gives 200 × −320 < 0, so it is turned 90 degrees.
			if ((width - height) * (sw - sh) < 0) {
				LogUtils.logDebug("ImageUtils", "begin rotate");
				matrix.setRotate(90, (float) width / 2, (float) height / 2);
				ret = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
						true);
				width = ret.getWidth();
				height = ret.getHeight();
			} else {
				// A mutable copy, so the input can be recycled the same way in both branches.
				ret = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			}
		} catch (OutOfMemoryError oom) {
			return bitmap;
		}

		// The input is recycled once replaced; callers must not use it afterwards.
		if (ret != bitmap)
			bitmap.recycle();

		if (sw == width && sh == height) {
			LogUtils.logDebug("ImageUtils", "no need compress");
		} else {
			LogUtils.logDebug("ImageUtils", "begin compress");
			LogUtils.logDebug("ImageUtils", "bitmap size: " + width + " "
					+ height);

			Bitmap tmp = ret;

			float ratio = height / width;
			float sr1 = (float) sw / width;
			float sr2 = (float) sh / height;
			float sr;
			LogUtils.logDebug("ImageUtils", "ratio: " + ratio);

			if (ratio != 1 && ratio != 1 && ratio != 1) {
				LogUtils.logDebug("ImageUtils", "seems not like camera size");
				// The smaller scale fits the whole image inside the screen: 1000x500 onto 500x500
				// gives 0.5 and 1, so the result is 500x250.
				if (sr1 < sr2)
					sr = sr1;
				else
					sr = sr2;
			} else {
				LogUtils.logDebug("ImageUtils", "seems like camera size");

				// The larger scale fills the screen: the same case uses 1, keeping 1000x500 for
				// the crop below to trim to 500x500.
				if (sr1 > sr2)
					sr = sr1;
				else
					sr = sr2;
			}

			LogUtils.logDebug("ImageUtils", "scale ratio: " + sr + " " + sr);

			matrix.reset();
			matrix.postScale(sr, sr);

			try {
				ret = Bitmap.createBitmap(tmp, 0, 0, width, height, matrix,
						true);
			} catch (OutOfMemoryError e) {
				return tmp;
			}

			if (ret != tmp)
				tmp.recycle();

			LogUtils.logDebug("ImageUtils", "after compressed size: "
					+ ret.getWidth() + " " + ret.getHeight());

			// 最长边没压好就做头尾部剪裁
			Bitmap cut;
			try {
				// Takes the centered sw x sh window, offset by half the surplus on each axis; a side
				// that fits inside the screen is kept whole.
				int cw = Math.min(sw, ret.getWidth());
				int ch = Math.min(sh, ret.getHeight());
				cut = Bitmap.createBitmap(ret, (ret.getWidth() - cw) / 2, (ret.getHeight() - ch) / 2, cw, ch);
			} catch (OutOfMemoryError e) {
				return ret;
			}

			if (cut != ret)
				ret.recycle();
			ret = cut;

			LogUtils.logDebug("ImageUtils", "after cut: " + ret.getWidth() + " "
					+ ret.getHeight());
		}

		return ret;
	}

	public static Bitmap centerCrop(Bitmap src, int dstWidth, int dstHeight) {
		if (src == null) {
			return null;
		}

		if (dstWidth == 0 || dstHeight == 0) {
			return src;
		}

		Bitmap dst = null;
		try {
			dst = Bitmap.createBitmap(dstWidth, dstHeight,
					Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		if (dst == null) {
			return src;
		}

		float w = src.getWidth();
		float h = src.getHeight();

		if (w * h == 0) {
			return null;
		}

		int x = 0;
		int y = 0;

		// Half the horizontal surplus once the source is matched to the target aspect. For 400x200
		// into 100x100, (400 − 200)/2 = 100, so x = 100. For 200x400 it is negative, and y = (400
		// − 200)/2 = 100 instead.
		int subWidth = (int)((w - dstWidth * h / dstHeight) / 2);
		if (subWidth < 0) {
			y = (int)((h - dstHeight * w / dstWidth) / 2);
		} else {
			x = subWidth;
		}

		LogUtils.logDebug("ImageUtils", String.format("x:%d, y:%d", x, y));

		Paint paint = new Paint();
		Canvas canvas = new Canvas(dst);
		// Trims x from each side and y from the top and bottom, then scales that region to fill
		// dst.
		Rect src_rc = new Rect(x, y, src.getWidth() - x, src.getHeight() - y);
		Rect distRect = new Rect(0, 0, dstWidth, dstHeight);
		canvas.drawBitmap(src, src_rc, distRect, paint);

		return dst;
	}

	public static BitmapFactory.Options computeSampleOptions(String filePath, float maxWidth, float maxHeight) {
        int sampleSize = 1;
        float widthScale = 1;
        float heightScale = 1;

        // With no positive limit the file is not read and sampleSize stays 1.
        if (maxWidth > 0 || maxHeight > 0) {
        	BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
	        sampleOptions.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(filePath, sampleOptions);

	        if (maxWidth > 0) {
	        	widthScale = (float)sampleOptions.outWidth / maxWidth;
	        	if (widthScale < 1) { widthScale = 1; }
	        }

	        if (maxHeight > 0) {
	        	heightScale = (float)sampleOptions.outHeight / maxHeight;
	        	if (heightScale < 1) { heightScale = 1; }
	        }

	        if (maxWidth == 0) {
	        	sampleSize = (int)heightScale;
	        } else if (maxHeight == 0) {
	        	sampleSize = (int)widthScale;
	        } else {
	        	// Uses the smaller scale, truncated: a 4000x3000 image limited to 1000x1000 gives
	        	// 4 and 3, so the sample size is 3.
	        	int scale = widthScale <= heightScale ? (int)widthScale : (int)heightScale;
	            sampleSize = scale;
	        }
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sampleSize;
        opts.inPurgeable = true; // Tell the decoder it can purge if it needs to
		opts.inInputShareable = true;
        return opts;
	}

	public static Bitmap decodeFileSafely(String filePath, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError ex) {
			// Requests a collection and returns null, so callers must handle a missing bitmap.
			System.gc();
		}

		return bitmap;
	}
}
