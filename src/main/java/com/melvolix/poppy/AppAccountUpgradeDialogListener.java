/*
 * Ends the current session from a dialog: whichever button is pressed, it logs the user out, opens
 * the login screen, then closes the owning activity through its session manager.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

import com.melvolix.poppy.lib.IntentLauncher;

class AppAccountUpgradeDialogListener implements DialogInterface.OnClickListener {
    final AppAccountUpgradeActivity activity;

    AppAccountUpgradeDialogListener(AppAccountUpgradeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.userManager.logout();
        IntentLauncher.openLogin(activity);
        activity.sessionManager.finishActivity(activity);
    }
}
