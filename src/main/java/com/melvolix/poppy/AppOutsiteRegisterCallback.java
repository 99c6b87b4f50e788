/*
 * Reports the result of the outside-register request back to its activity: success finishes
 * registration and ignores the payload, and an error shows the message text.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class AppOutsiteRegisterCallback implements ResultCallback {
    final AppOutsiteRegisterActivity activity;


    AppOutsiteRegisterCallback(AppOutsiteRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object msg) {
        activity.finishRegister();
    }


    @Override
    public void onError(String msg) {
        activity.showToast3(msg);
    }
}
