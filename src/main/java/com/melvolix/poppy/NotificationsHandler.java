package com.melvolix.poppy;

import android.os.Handler;
import android.os.Message;

/**
 * Bound to the looper of the thread that creates it. Any message, whatever its content, refreshes
 * the list.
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
        activity.adapter.notifyDataSetChanged();
    }
}
