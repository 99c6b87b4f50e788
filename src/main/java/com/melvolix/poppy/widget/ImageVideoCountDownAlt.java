/*
 * Same behaviour as ImageVideoCountDown: each tick writes the remaining whole seconds to the stage
 * view and stops watching unless a long press is held, and finishing always stops it.
 */
package com.melvolix.poppy.widget;

import com.melvolix.poppy.lib.IntervalTimer;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.LongPressTouchListener;

class ImageVideoCountDownAlt extends IntervalTimer {

    final ChatMessageImage image;
    final LetterStageView countDownView;

    ImageVideoCountDownAlt(ChatMessageImage image, long millisInFuture, long countDownInterval,
                           LetterStageView countDownView) {
        super(millisInFuture, countDownInterval);
        this.image = image;
        this.countDownView = countDownView;
    }

    @Override
    public void onTick(long millisInFuture) {
        LogUtils.logDebug("ChatMessageImage", "剩余时间：" + (int) millisInFuture / 1000);
        // The (int) cast comes first, so 999 ms remaining shows 0.
        countDownView.setCountDownTime((int)millisInFuture / 1000);

        if (image.touchListener.getState() != LongPressTouchListener.TouchState.LONGPRESS) {
            image.stopWatching();
        }
    }

    @Override
    public void onFinish() {
        image.stopWatching();
    }

}
