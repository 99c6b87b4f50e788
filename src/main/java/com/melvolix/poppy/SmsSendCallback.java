/*
 * Result of requesting an SMS code in MyPhoneBindActivity. Success reveals codeBox, locks
 * getCodeButton and numberInput, hides progress and starts an SmsCountDownTimer that unlocks them
 * when it finishes. Failure shows the message and hides progress.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.image.ResultCallback;

class SmsSendCallback implements ResultCallback {
    final MyPhoneBindActivity activity;

    SmsSendCallback(MyPhoneBindActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onSuccess(Object paramObject) {
        this.activity.showToast("短信码已发送到你手机，请查收。");
        this.activity.codeBox.setVisibility(View.VISIBLE);
        this.activity.getCodeButton.setEnabled(false);
        // The number stays locked until the countdown ends, so a code cannot be requested for a
        // different number in the meantime.
        this.activity.numberInput.setEnabled(false);
        this.activity.dismissProgress();

        // 60 s countdown, ticking every second, before a new code may be requested
        this.activity.progressHelper = new SmsCountDownTimer(this, 60000L, 1000L);
        this.activity.progressHelper.start2();
    }

    @Override
    public void onError(String paramString) {
        this.activity.showToast(paramString);
        this.activity.dismissProgress();
    }
}
