/*
 * Ends a registration request on the activity. Both outcomes dismiss the progress dialog first,
 * then success opens the main tab and an error shows the message.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class AppRegisterResultCallback implements ResultCallback {
    final AppRegisterActivity activity;


    AppRegisterResultCallback(AppRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object msg) {
        activity.dismissProgress();
        activity.navigateToMainTab();
    }


    @Override
    public void onError(String msg) {
        activity.dismissProgress();
        activity.showToast(msg);
    }
}
