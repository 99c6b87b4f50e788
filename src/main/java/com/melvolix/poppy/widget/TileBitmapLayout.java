/*
 * Breaks a bitmap into a 6 by 8 grid of tile ImageViews and animates them flying apart, then
 * removes itself from its parent. setImageBitmap cuts the tiles and adds their views.
 * startTileAnimation gives each tile a random rotation, scale, fall, fade and skew lasting delay
 * ms. It also starts a DelayedRemoveTimer, whose message reaches RemoveViewHandler, which detaches
 * this layout. The context must be an Activity, because the tiles read the display size from it.
 */
package com.melvolix.poppy.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class TileBitmapLayout extends RelativeLayout {

	@SuppressLint("HandlerLeak")
	final Handler handler = new RemoveViewHandler(this);

	private Context context;

	/**
	 * Length in ms of each tile's animation and of the timer before removal.
	 */
	private int delay = 1000;

	private ArrayList<Tile> tiles;

	public void startTileAnimation() {
		if (tiles != null) {
			for (Tile t : tiles) {
				t.flyAway(delay);
			}

			// The interval equals the total, so only onFinish matters; it fires after 1000 ms.
			new DelayedRemoveTimer(this, delay, delay).start();
		}
	}

	public TileBitmapLayout(Context context) {
		super(context);

		this.context = context;
		this.tiles = new ArrayList<Tile>();
	}

	public void setImageBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		int rowCount = 8;
		int columnCount = 6;

		// Integer division drops leftover pixels: a bitmap 605 px wide gives tiles 100 px wide,
		// and its last 5 px columns are not shown.
		int tileWidth = width / columnCount;
		int tileHeight = height / rowCount;
		tiles.removeAll(tiles);

		for (int x = 0; x < columnCount; x++)
			for (int y = 0; y < rowCount; y++) {
				int startX = x * tileWidth;
				int startY = y * tileHeight;
				Bitmap block;
				try {
					block = Bitmap.createBitmap(bitmap, startX, startY, tileWidth, tileHeight);
				} catch (OutOfMemoryError e) {
					// On OutOfMemoryError the tile becomes a blank bitmap of the same size, so the
					// grid stays complete.
					block = Bitmap.createBitmap(tileWidth, tileHeight, Bitmap.Config.ARGB_8888);
				}
				Tile t = new Tile(context, block, startX, startY, tileWidth, tileHeight);
				t.index = x * columnCount + y;
				tiles.add(t);
				addView(t.imageView);
			}

		// The source bitmap is recycled, so callers must not draw it afterwards.
		bitmap.recycle();
	}

	private class SkewAnimation extends Animation {
		private float pivotY;
		private float pivotX;
		private float factor;
		private int sign = 1;

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			super.initialize(width, height, parentWidth, parentHeight);

			// Each tile gets a random skew amount between 0 and 1 and a random direction.
			factor = (float) Math.random();
			if (Math.random() > 0.5)
				sign = -1;

			pivotX = width / 2.0f;

			pivotY = height / 2.0f;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation transformation) {
			final Matrix matrix = transformation.getMatrix();
			matrix.reset();
			// The skew grows linearly with interpolated time up to factor, around the view's
			// center.
			matrix.postSkew(factor * interpolatedTime * sign, factor * interpolatedTime * sign, pivotX, pivotY);
		}
	}

	class Tile {
		public ImageView imageView;

		public int index = 0;

		public int startX;
		public int startY;

		private int tileWidth;
		private int tileHeight;

		public Tile(Context context, Bitmap bitmap, int startX, int startY, int tileWidth, int tileHeight) {
			this.imageView = new ImageView(context);
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			int displayHeight = display.getHeight();
			this.startX = startX;
			double random = Math.random();
			// Randomized starting offset: with display height 1600 and startY 200, random 0 gives
			// 400, 0.5 gives 100 and 1 gives −200.
			this.startY = (int) (displayHeight / 4 - displayHeight / 2 * random + startY * random);
			this.tileWidth = tileWidth;
			this.tileHeight = tileHeight;

			// The view is 3 px smaller than the tile, so neighbouring tiles show a gap.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tileWidth - 3, tileHeight - 3);

			this.imageView.setLayoutParams(layoutParams);
			this.imageView.setImageBitmap(bitmap);
		}

		public void hide() {
			imageView.setVisibility(View.GONE);
		}

		public void flyAway(int delay) {
			int sign = 1;
			if (Math.random() > 0.5)
				sign = -1;

			Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			int displayHeight = display.getHeight();

			// false lets each child animation keep its own interpolator, which the fall needs for
			// its explosion curve.
			AnimationSet animationSet = new AnimationSet(false);

			// Starts at 0 to 60 degrees and ends at up to five turns either way, about the tile's
			// center.
			Animation rotateAnimation = new RotateAnimation((float) (60 * Math.random()), (float) (sign * 360.0f * 5 * Math.random()),
					RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(delay);
			animationSet.addAnimation(rotateAnimation);

			float zoomScale = (float) (1 * Math.random());
			// Shrinks to a random fraction between 0 and 1 of its size.
			Animation zoomAnimation = new ScaleAnimation(1.0f, zoomScale, 1.0f, zoomScale, this.tileWidth / 2.0f, this.tileWidth / 2.0f);
			zoomAnimation.setDuration(delay);
			animationSet.addAnimation(zoomAnimation);

			// The vertical travel is displayHeight scaled by ExplosionInterpolator: the tile first
			// rises by up to a quarter of the height, then is thrown ten heights down at 90% of
			// the time.
			Animation translateAnimation = new TranslateAnimation(this.startX, this.startX, this.startY, this.startY + displayHeight);
			translateAnimation.setDuration(delay);
			translateAnimation.setInterpolator(new ExplosionInterpolator(this));
			animationSet.addAnimation(translateAnimation);

			// Fades to at most half opacity over a random part of delay.
			Animation alphaAnimation = new AlphaAnimation(1.0f, (float) (0.5 * Math.random()));
			alphaAnimation.setDuration((long) (delay * Math.random()));

			animationSet.addAnimation(alphaAnimation);

			SkewAnimation skewAnimation = new SkewAnimation();
			skewAnimation.setDuration(delay);

			animationSet.addAnimation(skewAnimation);
			// The listener hides the tile when the whole set ends.
			animationSet.setAnimationListener(new TileAnimationEndListener(this));
			imageView.startAnimation(animationSet);
		}
	}

	// 碎片飞出结束后隐藏
	static class TileAnimationEndListener implements Animation.AnimationListener {
		final Tile tile;

		TileAnimationEndListener(Tile tile) {
			this.tile = tile;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			tile.hide();
		}
	}
}
