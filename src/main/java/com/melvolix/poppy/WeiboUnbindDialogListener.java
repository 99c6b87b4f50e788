/*
 * Confirm button for the SINA_WEIBO unbind. It dismisses the dialog first, then asks userManager
 * to unbind with a WeiboUnbindCallback, which reaches the activity through this listener's field.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

import com.melvolix.poppy.manager.UserManager;

class WeiboUnbindDialogListener implements DialogInterface.OnClickListener {
    final MyProfileActivity activity;

    WeiboUnbindDialogListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.dismiss();
        this.activity.userManager.unbindAccount(UserManager.AccountType.SINA_WEIBO, new WeiboUnbindCallback(this));
    }
}
