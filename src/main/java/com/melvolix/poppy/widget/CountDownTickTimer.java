/*
 * Feeds CountDownView. Each tick copies the remaining milliseconds onto the view, rounding
 * anything under 200 ms down to 0, and requests a redraw with postInvalidate; onFinish adds
 * nothing.
 */
package com.melvolix.poppy.widget;

import android.os.CountDownTimer;

class CountDownTickTimer extends CountDownTimer {
	
	final CountDownView owner;
	
	CountDownTickTimer(CountDownView owner, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.owner = owner;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		owner.remaining = millisUntilFinished;
		if(millisUntilFinished < 200) {
	    	owner.remaining = 0;
	    };
		owner.postInvalidate();
	}

	@Override
	public void onFinish() {
	}
}
