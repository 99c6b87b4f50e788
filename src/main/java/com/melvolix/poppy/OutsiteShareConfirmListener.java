package com.melvolix.poppy;

import android.content.DialogInterface;

/**
 * Confirming the login prompt ends the share session: every open screen is finished.
 */
class OutsiteShareConfirmListener implements DialogInterface.OnClickListener {
    final OutsiteShareActivity activity;

    OutsiteShareConfirmListener(OutsiteShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.sessionManager.finishAll();
    }
}
