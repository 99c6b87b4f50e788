/*
 * An ImageView that draws its image center-cropped inside a rectangle with 15 dp rounded corners.
 * Each way of setting an image converts it to a Bitmap and rebuilds a BitmapShader, whose matrix
 * scales and centers the bitmap to the view size. onDraw then fills a rounded rect with that
 * shader and never calls the ImageView drawing. The scale type is fixed to CENTER_CROP. Shader
 * updates made before the constructor finishes are held back through pendingUpdate.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ScreenUtils;

public class RoundRectImageView extends ImageView {

	private final static ScaleType scaleType = ScaleType.CENTER_CROP;
	private final static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	private final RectF contentRect = new RectF();
	private final RectF viewRect = new RectF();
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint();

	private Bitmap bitmap;
	private BitmapShader shader;
	private int bitmapWidth;
	private int bitmapHeight;
	private RectF drawRect = new RectF();
	/**
	 * Neither flag has an initializer, so a value set while the ImageView constructor runs is
	 * kept. At that point paint and matrix are still null, so updateShader only sets
	 * pendingUpdate, and the constructor replays it once initialized is true.
	 */
	private boolean initialized;
	private boolean pendingUpdate;

	public RoundRectImageView(Context context) {
		this(context, null);
	}

	public RoundRectImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundRectImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Goes to super because this class's setScaleType accepts only the fixed type and stores
		// nothing.
		super.setScaleType(scaleType);

		final TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.roundedimageview, defStyle, 0);

		typedArray.recycle();

		initialized = true;

		if (pendingUpdate) {
			updateShader();
			pendingUpdate = false;
		}
	}

	@Override
	public ScaleType getScaleType() {
		return scaleType;
	}

	/**
	 * Any type other than CENTER_CROP throws IllegalArgumentException; passing CENTER_CROP does
	 * nothing.
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		if (scaleType != this.scaleType) {
			throw new IllegalArgumentException(String.format(
					"ScaleType %s not supported.", scaleType));
		}
	}

	/**
	 * Without a drawable nothing is drawn. Otherwise the whole view is filled through the shader
	 * paint, using 15 dp for both corner radii.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			return;
		}
		drawRect.set(0, 0, getWidth(), getHeight());
		canvas.drawRoundRect(drawRect, ScreenUtils.dpToPx(getResources(), 15), ScreenUtils.dpToPx(getResources(), 15), paint);
	}

	/**
	 * The crop matrix depends on the view size, so the shader is rebuilt on every size change.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateShader();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		this.bitmap = bm;
		updateShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = toBitmap(drawable);
		updateShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		bitmap = toBitmap(getDrawable());
		updateShader();
	}

	/**
	 * A BitmapDrawable gives its own bitmap, and a ColorDrawable is drawn into a 1x1 bitmap that
	 * the matrix scales to cover the view. Other drawables are rendered at their intrinsic size.
	 * Running out of memory yields null, and updateShader then leaves the previous shader on the
	 * paint.
	 */
	private Bitmap toBitmap(Drawable drawable) {
		Bitmap result = null;
		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				result = ((BitmapDrawable) drawable).getBitmap();
			} else {
				try {
					if (drawable instanceof ColorDrawable) {
						result = Bitmap.createBitmap(1, 1, bitmapConfig);
					} else {
						result = Bitmap.createBitmap(
								drawable.getIntrinsicWidth(),
								drawable.getIntrinsicHeight(), bitmapConfig);
					}
					Canvas canvas = new Canvas(result);
					drawable.setBounds(0, 0, canvas.getWidth(),
							canvas.getHeight());
					drawable.draw(canvas);
				} catch (OutOfMemoryError e) {
					result = null;
				}
			}
		}
		return result;
	}

	/**
	 * Rebuilds the shader from the current bitmap and view size, then redraws; a null bitmap
	 * leaves the paint unchanged.
	 */
	private void updateShader() {

		if (!initialized) {
			pendingUpdate = true;
			return;
		}

		if (bitmap == null)
			return;

		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		paint.setAntiAlias(true);
		paint.setShader(shader);

		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();

		viewRect.set(0, 0, getWidth(), getHeight());
		contentRect.set(0F, 0F, viewRect.width(), viewRect.height());

		updateMatrix();
		invalidate();

	}

	// Center-crop the bitmap into the view bounds
	private void updateMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;
		matrix.set(null);
		// Compares aspect ratios without dividing. A bitmap that is relatively wider than the view
		// is scaled to the view height and centered horizontally; otherwise it is scaled to the
		// width and centered vertically. Example: a 200x100 bitmap in a 100x100 view gets scale 1
		// and dx -50, cropping 50 px off each side.
		if (bitmapWidth * contentRect.height() > contentRect.width()
				* bitmapHeight) {
			scale = contentRect.height() / (float) bitmapHeight;
			dx = (contentRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = contentRect.width() / (float) bitmapWidth;
			dy = (contentRect.height() - bitmapHeight * scale) * 0.5f;
		}
		matrix.setScale(scale, scale);
		matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
		shader.setLocalMatrix(matrix);
	}

}
