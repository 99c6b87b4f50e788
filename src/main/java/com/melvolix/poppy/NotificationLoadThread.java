package com.melvolix.poppy;

import java.util.List;

import com.melvolix.poppy.model.NotificationModel;

/**
 * Loads the next batch of notifications on a separate thread.
 */
class NotificationLoadThread extends Thread {
    final NotificationScrollListener listener;

    NotificationLoadThread(NotificationScrollListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void run() {
        // The current size is the skip offset, so each batch continues after the last one.
        int skip = listener.activity.notifications.size();

        List<NotificationModel> list = listener.activity.notificationManager.loadNotifications(skip);

        // The batch is added and the adapter notified through the handler rather than from this
        // thread.
        listener.activity.handler.obtainMessage(0, list).sendToTarget();
    }
}
