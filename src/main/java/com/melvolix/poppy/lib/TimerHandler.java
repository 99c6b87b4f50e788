/*
 * Drives an IntervalTimer with messages it posts to itself. Each message compares the timer's
 * target time with the elapsed-realtime clock. It then calls onTick and reposts one interval
 * later, reposts once for a remainder shorter than the interval, or calls onFinish.
 */
package com.melvolix.poppy.lib;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

class TimerHandler extends Handler {
    TimerHandler(IntervalTimer timer) {
        this.timer = timer;
    }

    @Override
    public void handleMessage(Message msg) {

        // Uses the same monitor as start2, so a restart cannot change targetTime while a message
        // is being handled.
        synchronized (timer) {
            final long millisLeft = timer.targetTime - SystemClock.elapsedRealtime();

            if (millisLeft <= 0) {
                timer.onFinish();
            } else if (millisLeft < timer.countdownInterval) {
                // no tick, just delay until done
                sendMessageDelayed(obtainMessage(MSG), millisLeft);
            } else {
                // Example: with an interval of 500 and an onTick taking 1200 ms, delay is -700,
                // raised to -200 and then 300, so missed ticks are dropped, not replayed.
                long lastTickStart = SystemClock.elapsedRealtime();
                timer.onTick(millisLeft);
                // take into account user's onTick taking time to execute
                long delay = lastTickStart + timer.countdownInterval - SystemClock.elapsedRealtime();
                // special case: user's onTick took more than timer.countdownInterval to
                // complete, skip to next interval
                while (delay < 0) delay += timer.countdownInterval;

                if (!timer.stopped) {
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    }

    /**
     * Equal to IntervalTimer's MSG, so the removeMessages call in stop2 clears the messages posted
     * here.
     */
    private static final int MSG = 1;
    final IntervalTimer timer;
}
