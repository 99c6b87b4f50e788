package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class AppRegisterResultCallback implements ResultCallback {
    final AppRegisterActivity activity;


    AppRegisterResultCallback(AppRegisterActivity activity) {
        this.activity = activity;
    }

    /**
     * The progress dialog is closed on both paths before navigating or showing the error.
     */
    @Override
    public void onSuccess(Object msg) {
        activity.dismissProgressDialog();
        activity.navigateToMainTab();
    }


    @Override
    public void onFailure(String msg) {
        activity.dismissProgressDialog();
        activity.showError(msg);
    }
}
