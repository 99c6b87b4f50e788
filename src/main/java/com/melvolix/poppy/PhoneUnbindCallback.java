/*
 * Result of the phone unbind requested by PhoneUnbindDialogListener, reaching MyPhoneBindActivity
 * through that listener's field. Success hides progress, shows a confirmation toast and restores
 * the bind view. Failure hides progress and shows the message.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;

class PhoneUnbindCallback implements ResultCallback {
    final PhoneUnbindDialogListener parent;

    PhoneUnbindCallback(PhoneUnbindDialogListener parent) {
        this.parent = parent;
    }

    @Override
    public void onSuccess(Object paramObject) {
        this.parent.activity.dismissProgress();
        this.parent.activity.showToast("解除绑定成功");
        this.parent.activity.showBindView();
    }

    @Override
    public void onError(String paramString) {
        this.parent.activity.dismissProgress();
        this.parent.activity.showToast(paramString);
    }
}
