/*
 * Closes the time popup when it is showing. It returns false so the touch is not consumed and
 * normal handling continues.
 */
package com.melvolix.poppy;

import android.view.MotionEvent;
import android.view.View;

class PsSecondPopupTouchListener implements View.OnTouchListener {
    final PsActivity activity;

    PsSecondPopupTouchListener(PsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.timePopup != null && activity.timePopup.isShowing()) {
            activity.timePopup.dismiss();
        }
        return false;
    }
}
