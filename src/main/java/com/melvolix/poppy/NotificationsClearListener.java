/*
 * Confirm button that deletes the current catalog's notifications through notificationManager.
 * When the deleted count is positive it also empties the in-memory list, refreshes the adapter,
 * shows the empty view and reports the count.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;
import android.view.View;

class NotificationsClearListener implements DialogInterface.OnClickListener {
    final MyNotificationsListActivity activity;

    NotificationsClearListener(MyNotificationsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        int i = this.activity.notificationManager.deleteByCatalog(this.activity.catalog);
        // -1 signals an error, 0 means nothing was removed
        if ((i == -1) || (i == 0)) {
            this.activity.showToast("请空通知失败,请重新操作!");
        } else {
            // The local list is cleared only after a positive count, for example i = 3 gives a
            // toast citing 3 cleared notifications.
            this.activity.notifications.clear();
            this.activity.adapter.notifyDataSetChanged();
            this.activity.noNotificationView.setVisibility(View.VISIBLE);
            this.activity.showToast("你清空了" + i + "条通知!");
        }
    }
}
