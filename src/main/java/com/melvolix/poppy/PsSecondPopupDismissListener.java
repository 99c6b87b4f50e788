/*
 * Stamps the time this popup was dismissed into lastVoiceClick.
 */
package com.melvolix.poppy;

import android.widget.PopupWindow;

class PsSecondPopupDismissListener implements PopupWindow.OnDismissListener {
    final PsActivity activity;


    PsSecondPopupDismissListener(PsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss() {
        activity.lastVoiceClick = System.currentTimeMillis();
    }
}
