/*
 * Completion callback for a save started from MyAccountActivity: success hides the loading state,
 * shows a save-success toast, refreshes the view and passes a password-change event name to
 * com.umeng.a.f.a, while an error shows the message and hides loading.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class AccountPasswordCallback implements ResultCallback {
    final MyAccountActivity activity;

    AccountPasswordCallback(MyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        activity.hideLoading();
        activity.showToast("保存成功");
        activity.refreshView();
        com.umeng.a.f.a(activity.getApplicationContext(), "V4_My_Profile_ChangePassword");
    }

    @Override
    public void onError(String message) {
        activity.showToast(message);
        activity.hideLoading();
    }
}
