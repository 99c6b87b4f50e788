/*
 * Handles the result of sending a recovery SMS code. Success shows a notice, locks the phone field
 * and code button, and starts a 60-second countdown that unlocks them; an error only shows the
 * message.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class FindPasswordSendCodeCallback implements ResultCallback {

    final FindPasswordActivity activity;

    FindPasswordSendCodeCallback(FindPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        activity.showToast("短信码已发送到你手机，请查收。");
        activity.getCodeButton.setEnabled(false);
        activity.phoneInput.setEnabled(false);
        activity.dismissProgress();

        // 60000 ms in 1000 ms steps gives one label update per second; the timer is kept on the
        // activity in dialogHelper.
        activity.dialogHelper = new FindPasswordCountdownTimer(this, 60000,
                1000);
        activity.dialogHelper.start2();
    }

    @Override
    public void onError(String errorMessage) {
        activity.showToast(errorMessage);
        activity.dismissProgress();
    }
}
