/*
 * Dialog button handler for MyProfileActivity that only dismisses its own dialog. The stored
 * activity is never read here.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class ProfileUnbindDismissListener implements DialogInterface.OnClickListener {
    final MyProfileActivity activity;

    ProfileUnbindDismissListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        paramDialogInterface.dismiss();
    }
}
