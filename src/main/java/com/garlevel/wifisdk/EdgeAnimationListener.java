/*
 * Passes each integer frame of a ValueAnimator to FloatWindow.updatePosition as the new x. It
 * leaves y and size unchanged, so the float slides step by step toward the target edge.
 */
package com.garlevel.wifisdk;

import android.animation.ValueAnimator;
import android.view.View;

class EdgeAnimationListener implements ValueAnimator.AnimatorUpdateListener {
	final FloatWindow owner;
	final View view;

	EdgeAnimationListener(FloatWindow owner, View view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		int x = (Integer) animation.getAnimatedValue();
		owner.updatePosition(view, x, null, null, null);
	}
}
