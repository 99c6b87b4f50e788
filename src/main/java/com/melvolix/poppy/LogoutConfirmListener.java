/*
 * Dialog listener attached to a settings confirmation. Whichever button index is reported, a click
 * calls the settings activity's clearCache.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final MySettingsActivity settingsActivity;

    LogoutConfirmListener(MySettingsActivity activity) {
        settingsActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        settingsActivity.clearCache();
    }
}
