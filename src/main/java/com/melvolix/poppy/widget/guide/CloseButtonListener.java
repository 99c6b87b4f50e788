/*
 * Handles taps on the close button by handing off to the manager's dismiss, which hides the dialog
 * and marks the guide seen.
 */
package com.melvolix.poppy.widget.guide;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {

    final UserGuideManager manager;

    CloseButtonListener(UserGuideManager userguidemanager) {
        manager = userguidemanager;
    }

    @Override
    public void onClick(View view) {
        manager.dismiss();
    }
}
