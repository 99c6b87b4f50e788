/*
 * Turns timer messages into callbacks on the handler's thread. A tick calls onTimerTick with the
 * Long carried in obj, and a finish calls onTimerFinished, both of which subclasses implement.
 */
package com.melvolix.poppy.lib;

import android.os.Handler;
import android.os.Message;

public abstract class TickTimerHandler extends Handler {
	/**
	 * Message codes sent by TickTimer. Any other what value is ignored.
	 */
	public static final int TIMER_TICK = 66661;
	public static final int TIMER_FINISHED = 66662;

	public abstract void onTimerTick(long tickLeft);
	public abstract void onTimerFinished();

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case TIMER_TICK:
			// obj must be a Long.
			onTimerTick(((Long) msg.obj).longValue());
			break;

		case TIMER_FINISHED:
			onTimerFinished();
			break;

		default:
			break;
		}
	}


}
