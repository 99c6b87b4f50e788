/*
 * Fixed-length count-down handler for watching a video under a long press. Each tick checks that
 * the touch listener is still in LONGPRESS. If it is not, the tick stops watching and cancels and
 * clears the owner's countDownTimer. Otherwise it stores the time left and shows the elapsed whole
 * seconds, counted from 10300 ms. Finishing also stops watching.
 */
package com.melvolix.poppy.widget;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.LongPressTouchListener;
import com.melvolix.poppy.lib.TickTimerHandler;

class WatchCountdownTimer extends TickTimerHandler {
    final SquareLetterView owner;

    WatchCountdownTimer(SquareLetterView owner) {
        this.owner = owner;
    }

    @Override
    public void onTimerTick(long millisUntilFinished) {
        LogUtils.logDebug("startWatchingVideo","onTick=="+millisUntilFinished+" "+owner.touchListener.getState());
        // The touch state is checked on every tick, so watching also ends if the release is missed
        // elsewhere.
        if( owner.touchListener.getState() != LongPressTouchListener.TouchState.LONGPRESS ){
            LogUtils.logDebug("startWatchingVideo","啊啊啊");
            LogUtils.logDebug("WatchCountdownTimer", "[SquareLetter] [onTick] hit safety check!");
            owner.stopWatching();
            // countDownTimer is nulled after cancel so that later code sees that no timer is
            // running.
            if( owner.countDownTimer != null ){
                owner.countDownTimer.cancel();
                owner.countDownTimer = null;
            }
        }else{
            // watchedMillis is the time left in milliseconds, cast from long to int.
            owner.watchedMillis = (int) millisUntilFinished;
            // Elapsed seconds use integer division: 8100 ms left gives 10300 minus 8100, which is
            // 2200, so the bar shows 2.
            owner.reactionBar.setCountDownTime((10300 - owner.watchedMillis) / 1000);
        }
    }

    @Override
    public void onTimerFinished() {
        LogUtils.logDebug(SquareLetterView.TAG, "count down finished");
        LogUtils.logDebug("startWatchingVideo","onFinish==");
        owner.stopWatching();
    }
}
