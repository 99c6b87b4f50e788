/*
 * Stamps the time the time popup was dismissed into lastTimeClick.
 */
package com.melvolix.poppy;

import android.widget.PopupWindow;

class PsThirdPopupDismissListener implements PopupWindow.OnDismissListener {
    final PsActivity activity;

    PsThirdPopupDismissListener(PsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.lastTimeClick = System.currentTimeMillis();
    }
}
