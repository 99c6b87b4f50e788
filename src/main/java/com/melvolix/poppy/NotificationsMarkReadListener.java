/*
 * Confirm button that marks the current catalog as read. At a getCountByType count of zero it only
 * shows a toast. Otherwise it persists the change with markCatalogRead and, only when that returns
 * true, mirrors it onto the in-memory models and refreshes the adapter.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

import com.melvolix.poppy.model.NotificationModel;

class NotificationsMarkReadListener implements DialogInterface.OnClickListener {
    final MyNotificationsListActivity activity;

    NotificationsMarkReadListener(MyNotificationsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        if (this.activity.notificationManager.getCountByType(this.activity.catalog) == 0) {
            this.activity.showToast("没有未读的通知!");
        } else {
            if (this.activity.notificationManager.markCatalogRead(this.activity.catalog)) {
                for (NotificationModel localNotificationModel : this.activity.notifications) {
                    // Only models in read state 0 are set to 1, and any other state is left
                    // untouched.
                    if (localNotificationModel.getReadState() == 0) {
                        localNotificationModel.setReadState(1);
                    }
                }
                this.activity.adapter.notifyDataSetChanged();
            } else {
                this.activity.showToast("标为已读失败,请重新操作!");
            }
        }
    }
}
