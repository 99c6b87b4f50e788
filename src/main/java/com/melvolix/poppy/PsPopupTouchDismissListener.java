/*
 * Closes the brush popup when it is showing. It returns false so the touch is not consumed and
 * normal handling continues.
 */
package com.melvolix.poppy;

import android.view.MotionEvent;
import android.view.View;

class PsPopupTouchDismissListener implements View.OnTouchListener {
    final PsActivity activity;

    PsPopupTouchDismissListener(PsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.brushPopup != null && activity.brushPopup.isShowing()) {
            activity.brushPopup.dismiss();
        }
        return false;
    }
}
