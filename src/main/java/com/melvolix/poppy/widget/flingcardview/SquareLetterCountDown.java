/*
 * Drives a watch countdown whose length is given at construction. Each tick either stops watching
 * and cancels the timer once the press is released, or shows the whole seconds elapsed; finishing
 * also stops watching.
 */
package com.melvolix.poppy.widget.flingcardview;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.TickTimerHandler;

class SquareLetterCountDown extends TickTimerHandler {
	final FlingCardItemView view;
	final int countDownMillis;

	SquareLetterCountDown(FlingCardItemView view, int countDownMillis) {
		this.view = view;
		this.countDownMillis = countDownMillis;
	}

	@Override
	public void onTimerTick(long millisUntilFinished) {
		if(!view.pressing){
			LogUtils.logDebug("SquareLetterCountDown", "[SquareLetter] [onTick] hit safety check!");
			view.stopWatchingAndSave();
			if(view.watchTimer != null){
				view.watchTimer.cancel();
				view.watchTimer = null;
			}
		} else {
			view.elapsedMs = (int)millisUntilFinished;
			// elapsedMs holds the time remaining here: with countDownMillis 8000 and 5000 ms left
			// it shows (8000 - 5000) / 1000 = 3.
			view.explosionView.setCountDownTime((countDownMillis - view.elapsedMs) / 1000);
		}
	}

	@Override
	public void onTimerFinished() {
		LogUtils.logDebug(view.TAG, "count down finished");
		view.stopWatchingAndSave();
	}
}
