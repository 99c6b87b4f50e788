/*
 * Routes a cancel of the guide dialog to the manager's dismiss, which also marks the current guide
 * as seen.
 */
package com.melvolix.poppy.widget.guide;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

    final UserGuideManager manager;

    CancelListener(UserGuideManager userguidemanager) {
        manager = userguidemanager;
    }

    public void onCancel(DialogInterface dialoginterface) {
        manager.dismiss();
    }
}
