/*
 * Confirm-button handler for MyMaskActivity that dismisses the dialog first and then calls
 * saveProfile, so the save starts with the dialog already closed.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class MaskDialogConfirmListener implements DialogInterface.OnClickListener {
    final MyMaskActivity activity;

    MaskDialogConfirmListener(MyMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.saveProfile();
    }
}
