/*
 * Passes an upgrade request's outcome to the activity. Success calls finishUpgrade and ignores the
 * result object; an error message is shown as a toast.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class AppAccountUpgradeCallback implements ResultCallback {

    final AppAccountUpgradeActivity activity;

    AppAccountUpgradeCallback(AppAccountUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object obj) {
        activity.finishUpgrade();
    }

    @Override
    public void onError(String error) {
        activity.showToast(error);
    }
}
