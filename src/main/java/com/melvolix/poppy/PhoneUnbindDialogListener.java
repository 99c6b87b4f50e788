/*
 * Confirm button for unbinding the phone. It shows a progress message, then asks bindManager to
 * unbind MOBILE_PHONE with a PhoneUnbindCallback that dismisses that progress when the call ends.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

import com.melvolix.poppy.manager.UserManager;

class PhoneUnbindDialogListener implements DialogInterface.OnClickListener {
    final MyPhoneBindActivity activity;

    PhoneUnbindDialogListener(MyPhoneBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int paramInt) {
        this.activity.showProgress("正在解除绑定，请稍候…");
        this.activity.bindManager.unbindAccount(UserManager.AccountType.MOBILE_PHONE, new PhoneUnbindCallback(this));
    }
}
