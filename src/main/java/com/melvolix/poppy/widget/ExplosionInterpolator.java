/*
 * Curve for a tile's fall: 4t²−2t dips to −0.25 at t=0.25, is 0 at t=0.5 and about 1.44 just
 * before 0.9, then jumps to 10 for the rest.
 */
package com.melvolix.poppy.widget;

import android.view.animation.Interpolator;

class ExplosionInterpolator implements Interpolator {
	final TileBitmapLayout.Tile tile;

	ExplosionInterpolator(TileBitmapLayout.Tile tile) {
		this.tile = tile;
	}

	@Override
	public float getInterpolation(float t) {
		if (t < 0.9f)
			return 4 * t * t - 2 * t;
		else
			return 10.0f;
	}
}
