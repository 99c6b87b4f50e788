/*
 * Closes the owning popup when the back key reaches the list it is attached to.
 */
package com.melvolix.poppy.widget;

import android.view.KeyEvent;
import android.view.View;

class KeyDismissListener implements View.OnKeyListener {
    final SelectListPopup owner;

    KeyDismissListener(SelectListPopup owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // The event action is not checked, so both the key-down and key-up of one back press call
        // dismiss.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            owner.popupWindow.dismiss();
        }
        // Returning false leaves the event unconsumed, so other handlers still receive it.
        return false;
    }
}
