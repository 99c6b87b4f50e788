/*
 * Stamps the time the brush popup was dismissed into lastBrushClick.
 */
package com.melvolix.poppy;

import android.widget.PopupWindow;

class PsPopupDismissListener implements PopupWindow.OnDismissListener {
    final PsActivity activity;


    PsPopupDismissListener(PsActivity psActivity) {
        this.activity = psActivity;
    }


    @Override
    public void onDismiss() {
        activity.lastBrushClick = System.currentTimeMillis();
    }
}
