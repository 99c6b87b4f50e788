/*
 * Countdown that, when its time runs out, posts message code 1 to the TileBitmapLayout's handler,
 * which then removes the layout from its parent.
 */
package com.melvolix.poppy.widget;

import android.os.CountDownTimer;
import android.os.Message;

class DelayedRemoveTimer extends CountDownTimer {
	final TileBitmapLayout layout;

	DelayedRemoveTimer(TileBitmapLayout layout, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.layout = layout;
	}

	@Override
	public void onTick(long millisUntilFinished) {

	}

	@Override
	public void onFinish() {
		Message message = new Message();
		// Code 1 is the only code RemoveViewHandler acts on.
		message.what = 1;
		layout.handler.sendMessage(message);
	}
}
