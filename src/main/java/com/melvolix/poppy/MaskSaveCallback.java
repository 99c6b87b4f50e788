package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class MaskSaveCallback implements ResultCallback {
    final MyMaskActivity activity;

    MaskSaveCallback(MyMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        // On success, closes the screen, then logs with "reborn" when that box is checked.
        activity.showToast("保存成功！");
        activity.sessionManager.finishActivity(activity);
        if (activity.rebornCheckBox.isChecked()) {
            com.umeng.a.f.a(activity.getApplicationContext(), "V4_My_Profile_ChangeMask", "reborn");
        } else {
            com.umeng.a.f.a(activity.getApplicationContext(), "V4_My_Profile_ChangeMask");
        }
    }

    @Override
    public void onError(String message) {
        // A failure only shows the message, and the screen stays open.
        activity.showToast(message);
    }
}
