/*
 * Pulse curve: it rises as 3.3t to 0.99 at t=0.3, falls back to 0 at t=0.6, then stays 0; t=0.15
 * and t=0.45 both give 0.495.
 */
package com.melvolix.poppy.widget;

import android.view.animation.Interpolator;

class SawInterpolator implements Interpolator {
	final LetterStageView videoView;

	SawInterpolator(LetterStageView videoView) {
		this.videoView = videoView;
	};

	@Override
	public float getInterpolation(float t) {
		float f = 0;
		if (t < 0.3f)
			f = 3.3f * t;
		else if (t < 0.6f)
			f = 3.3f * (0.6f - t);
		return f;
	}

}
