package com.melvolix.poppy;

import android.os.Handler;
import android.os.Message;

import com.melvolix.poppy.model.NotificationModel;

import java.util.List;

/**
 * Bound to the looper of the thread that creates it. Any message refreshes the list; one that
 * carries a loaded batch adds it to the list first.
 */
class NotificationsHandler extends Handler {
    final MyNotificationsListActivity activity;

    NotificationsHandler(MyNotificationsListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.obj != null) {
            activity.notifications.addAll((List<NotificationModel>) msg.obj);
        }
        activity.adapter.notifyDataSetChanged();
    }
}
