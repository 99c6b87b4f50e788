/*
 * Result of saving the extra profile fields. Both outcomes hide the progress indicator and
 * re-enable saveButton so the user can save again. Success shows a confirmation toast and closes
 * the top activity through sessionManager. Failure shows the error message.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class ProfileExtraSaveCallback implements ResultCallback {
    final MyProfileExtraActivity activity;

    ProfileExtraSaveCallback(MyProfileExtraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object paramObject) {
        this.activity.dismissProgress();
        this.activity.saveButton.setEnabled(true);

        this.activity.showToast("修改成功");
        this.activity.sessionManager.finishTopActivity();
    }

    @Override
    public void onError(String paramString) {
        this.activity.dismissProgress();
        this.activity.saveButton.setEnabled(true);

        this.activity.showToast(paramString);
    }
}
