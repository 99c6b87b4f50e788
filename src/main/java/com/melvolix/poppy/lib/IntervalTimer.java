/*
 * Base for repeating countdown timers: start2 fixes an end time on the elapsed-realtime clock and
 * posts a message to a TimerHandler. The handler calls onTick every countDownInterval and onFinish
 * at the end, and subclasses supply both callbacks.
 */
package com.melvolix.poppy.lib;

import android.os.Handler;
import android.os.SystemClock;

/**
 * 间隔大于 0 毫秒的回调定时器。使用定时器有两个参数： 1. 定时器间隔_总时长_（以毫秒为单位） 2.
 * 回调间隔（以毫秒为单位）（间隔秒数，每次时触发回调 onTick()）。
 * 
 * 定时器的调用计时是准确的，但定时器不是很准确。例如， 即使定时器间隔_总时长_设置为1秒，回调间隔设置为1000毫秒， 您不保证
 * 精确到每次约1秒内触发onTick。但是，如果1秒钟内没有呼叫 onTick， 则在 onTick 的后续呼叫时间表上进行补偿。例如，
 * 定时器间隔_总时长_设置为1秒，回调间隔设置为1000毫秒，如果运行回调需要1.1秒， 下一个回调被安排在0.9秒后运行，
 * 以补偿额外的0.1秒。这样可以使回调间隔应触发时为准确的。
 */
public abstract class IntervalTimer {
    /**
     * Read directly by TimerHandler, which is in the same package.
     */
    final long countdownInterval;

    public IntervalTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countDownInterval;
    }

    /**
     * Removing pending messages ends the cycle; stopped also covers a stop2 called inside onTick,
     * which the handler would otherwise follow with a new post.
     */
    public final void stop2() {
        handler.removeMessages(MSG);
        stopped = true;
    }

    /**
     * A zero or negative duration calls onFinish at once on the caller's thread and posts no
     * message.
     */
    public final synchronized IntervalTimer start2() {
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            targetTime = SystemClock.elapsedRealtime() + millisInFuture;
            handler.sendMessage(handler.obtainMessage(MSG));
            stopped = false;
        }
        return this;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    private static final int MSG = 1;
    private final long millisInFuture;
    long targetTime;
    boolean stopped = false;
    /**
     * Created with the constructing thread's Looper, so the timer must be built on a Looper
     * thread, and its callbacks run there.
     */
    private Handler handler = new TimerHandler(this);
}
