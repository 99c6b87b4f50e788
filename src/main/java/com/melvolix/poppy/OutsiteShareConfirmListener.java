package com.melvolix.poppy;

import android.content.DialogInterface;

/**
 * Confirming the dialog confirms the pending share session.
 */
class OutsiteShareConfirmListener implements DialogInterface.OnClickListener {
    final OutsiteShareActivity activity;

    OutsiteShareConfirmListener(OutsiteShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sessionManager.confirm();
    }
}
