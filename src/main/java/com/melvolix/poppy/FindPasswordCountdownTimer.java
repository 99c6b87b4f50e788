/*
 * Counts down the lock on the password-recovery code button. Each tick shows the remaining
 * seconds, and when time runs out the button and phone field are re-enabled.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.lib.IntervalTimer;

class FindPasswordCountdownTimer extends IntervalTimer {

    final FindPasswordSendCodeCallback callback;

    FindPasswordCountdownTimer(FindPasswordSendCodeCallback callback,
            long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59400 ms shows 59 and a last tick of 800 ms shows 0.
        int seconds = (int) (millisUntilFinished / 1000);
        callback.activity.getCodeButton.setText(String.format("%d秒后\n重新获取",
                seconds));
    }

    @Override
    public void onFinish() {
        callback.activity.getCodeButton.setText("重新获\n取验证码");
        // Re-enables both controls that the send-code callback disabled on success.
        callback.activity.getCodeButton.setEnabled(true);
        callback.activity.phoneInput.setEnabled(true);
    }

}
