/*
 * When a card's fly-out animation ends, reports the removal and then the left or right exit, in
 * that order, with the card's data. It then clears isAnimating so resetPosition may animate again.
 */
package com.melvolix.poppy.widget.flingcardview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class CardAnimatorListener extends AnimatorListenerAdapter {
	final SwipeCardTouchListener touchListener;
	final boolean toLeft;

	CardAnimatorListener(SwipeCardTouchListener touchListener, boolean toLeft) {
		this.touchListener = touchListener;
		this.toLeft = toLeft;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (toLeft) {
			touchListener.listener.onCardRemoved();
			touchListener.listener.onLeftExit(touchListener.cardData);
		} else {
			touchListener.listener.onCardRemoved();
			touchListener.listener.onRightExit(touchListener.cardData);
		}
		touchListener.isAnimating = false;
	}
}
