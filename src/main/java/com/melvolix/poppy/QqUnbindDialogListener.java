/*
 * Confirm button for the TENCENT_QQ unbind. It dismisses the dialog first, then asks userManager
 * to unbind with a QqUnbindCallback, which reaches the activity through this listener's field.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

import com.melvolix.poppy.manager.UserManager;

class QqUnbindDialogListener implements DialogInterface.OnClickListener {
    final MyProfileActivity activity;

    QqUnbindDialogListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.dismiss();
        this.activity.userManager.unbindAccount(UserManager.AccountType.TENCENT_QQ, new QqUnbindCallback(this));
    }
}
