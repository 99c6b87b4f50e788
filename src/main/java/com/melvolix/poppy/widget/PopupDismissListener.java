/*
 * Routes the popup window's own dismissal back through PopupHelper.dismiss so its flag and
 * callback follow.
 */
package com.melvolix.poppy.widget;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {

    final PopupHelper helper;

    PopupDismissListener(PopupHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onDismiss() {
        helper.dismiss();
    }

}
