package com.melvolix.poppy.lib;

import android.os.CountDownTimer;
import android.os.Message;

/**
 * Forwards countdown callbacks as messages to a TimerHandler2, so they run on that handler's
 * looper. The handler must be non-null.
 */
public class TickTimer extends CountDownTimer {

	private TimerHandler2 callback;

	public TickTimer(long millisInFuture, long countDownInterval, TimerHandler2 handler) {
		super(millisInFuture, countDownInterval);
		callback = handler;
	}


	/*
	each time a tick happens, callback with a TIMER_TICK message
	 */
	@Override
	public void onTick(long millisUntilFinished) {
		Message message = new Message();
		message.what = TimerHandler2.TIMER_TICK;
		// Boxed as Long; TimerHandler2 unboxes it with a Long cast.
		message.obj = (Object)millisUntilFinished;
		callback.sendMessage(message);
	}


	@Override
	public void onFinish() {
		Message message = new Message();
		message.what = TimerHandler2.TIMER_FINISHED;
		callback.sendMessage(message);
	}
}
