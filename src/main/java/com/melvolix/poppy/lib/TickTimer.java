package com.melvolix.poppy.lib;

import android.os.CountDownTimer;
import android.os.Message;

/**
 * Forwards countdown callbacks as messages to a TickTimerHandler, so they run on that handler's
 * looper. The handler must be non-null.
 */
public class TickTimer extends CountDownTimer {

	private TickTimerHandler callback;

	public TickTimer(long millisInFuture, long countDownInterval, TickTimerHandler handler) {
		super(millisInFuture, countDownInterval);
		callback = handler;
	}


	/*
	each time a tick happens, callback with a TIMER_TICK message
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		Message message = new Message();
		message.what = TickTimerHandler.TIMER_TICK;
		// Boxed as Long; TickTimerHandler unboxes it with a Long cast.
		message.obj = (Object)millisUntilFinished;
		callback.sendMessage(message);
	}


	@Override
	public void onFinish() {
		Message message = new Message();
		message.what = TickTimerHandler.TIMER_FINISHED;
		callback.sendMessage(message);
	}
}
