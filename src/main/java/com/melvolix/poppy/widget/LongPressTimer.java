package com.melvolix.poppy.widget;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.LongPressTouchListener;
import com.melvolix.poppy.lib.TickTimerHandler;

/**
 * Count-down handler for watching a letter under a long press of a set length. Each tick first
 * checks that the touch listener is still in LONGPRESS. If not, it stops watching and cancels and
 * clears the owner's countDownTimer. Otherwise it records the time left and shows the elapsed
 * whole seconds on the reaction bar. The end of the count-down also stops watching.
 */
class LongPressTimer extends TickTimerHandler {
    final SquareLetterView owner;
    /**
     * Total length of the count-down in milliseconds, used to turn time left into time elapsed.
     */
    final int duration;

    LongPressTimer(SquareLetterView owner, int duration) {
        this.owner = owner;
        this.duration = duration;
    }

    @Override
    public void onTimerTick(long millisUntilFinished) {
        // A tick can arrive after the finger has lifted, so watching is ended here as well as by
        // the touch listener.
        if( owner.touchListener.getState() != LongPressTouchListener.TouchState.LONGPRESS ){
            LogUtils.logDebug("LongPressTimer", "[SquareLetter] [onTick] hit safety check!");
            owner.stopWatching();
            // countDownTimer is nulled after cancel so that later code sees that no timer is
            // running.
            if( owner.countDownTimer != null ){
                owner.countDownTimer.cancel();
                owner.countDownTimer = null;
            }
        }else{
            // watchedMillis holds the time left, not the time watched; the long is cast to int.
            owner.watchedMillis = (int) millisUntilFinished;
            // Integer division gives whole elapsed seconds: duration 10000 and 7400 left gives
            // 2600 / 1000, which is 2.
            owner.reactionBar.setCountDownTime((duration - owner.watchedMillis) / 1000);
        }
    }

    @Override
    public void onTimerFinished() {
        LogUtils.logDebug(SquareLetterView.TAG, "count down finished");
        owner.stopWatching();
    }
}
