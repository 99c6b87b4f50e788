/*
 * Popup callback for the notifications list whose show and dismiss hooks both do nothing, so the
 * drop-down opens and closes with no extra work.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.widget.DropDownPopup;

class EmptyActionListener implements DropDownPopup.PopupCallback {
    final MyNotificationsListActivity activity;

    EmptyActionListener(MyNotificationsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDismiss() {

    }
}
