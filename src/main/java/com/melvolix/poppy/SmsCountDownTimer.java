/*
 * Countdown started by SmsSendCallback after a code is sent. Each tick shows the whole seconds
 * left in countdownLabel. On finish it relabels and re-enables getCodeButton, re-enables
 * numberInput and shows a retry hint.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.lib.IntervalTimer;

class SmsCountDownTimer extends IntervalTimer {
    final SmsSendCallback parent;

    SmsCountDownTimer(SmsSendCallback parent, long paramLong1, long paramLong2) {
        super(paramLong1, paramLong2);
        this.parent = parent;
    }

    @Override
    public void onFinish() {
        this.parent.activity.getCodeButton.setText("重新获取");
        this.parent.activity.getCodeButton.setEnabled(true);
        this.parent.activity.numberInput.setEnabled(true);
        this.parent.activity.countdownLabel.setText("如果没有收到短信码，请点击重新获取");
    }

    @Override
    public void onTick(long paramLong) {
        // Integer division truncates, for example 59600 ms left is shown as 59.
        int i = (int) (paramLong / 1000L);
        this.parent.activity.countdownLabel.setText(String.format("%d秒后，可以点击重新发送短信码", new Object[]{Integer.valueOf(i)}));
    }
}
