/*
 * Closes the owning SelectListPopup's window when the attached view, such as its cancel button, is
 * clicked.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final SelectListPopup owner;

    CancelClickListener(SelectListPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.popupWindow.dismiss();
    }
}
