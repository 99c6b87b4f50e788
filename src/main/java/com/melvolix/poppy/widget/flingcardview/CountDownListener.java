/*
 * Handles each tick of the long-press watch countdown. Once the press is released, it stops
 * watching and cancels the timer; otherwise it shows whole seconds counted against a fixed 10300
 * ms base.
 */
package com.melvolix.poppy.widget.flingcardview;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.TickTimerHandler;

class CountDownListener extends TickTimerHandler {
	final FlingCardItemView view;

	CountDownListener(FlingCardItemView view) {
		this.view = view;
	}

	@Override
	public void onTimerTick(long millisUntilFinished) {
		if(!view.pressing){
			LogUtils.logDebug(view.TAG, "onTick==isLongPressed==FALSE");
			view.stopWatchingAndSave();
			if(view.watchTimer != null){
				view.watchTimer.cancel();
				view.watchTimer = null;
			}
		} else {
			view.elapsedMs = (int)millisUntilFinished;
			// elapsedMs holds the time remaining here: 7300 ms left gives (10300 - 7300) / 1000 =
			// 3, and integer division drops the remainder.
			view.explosionView.setCountDownTime((10300 - view.elapsedMs) / 1000);
		}
	}

	@Override
	public void onTimerFinished() {
		LogUtils.logDebug(view.TAG, "onFinish==");
		view.stopWatchingAndSave();
	}
}
