/*
 * Runnable that calls show on the held NotificationHelper when it runs, so showing a notification
 * can be handed to whatever executes it.
 */
package com.melvolix.poppy.manager;

import com.melvolix.poppy.lib.NotificationHelper;

class DelayedRunnable implements Runnable {

    final NotificationHelper task;
    final CommManager manager;

    DelayedRunnable(final CommManager manager, final NotificationHelper task) {
        this.manager = manager;
        this.task = task;
    }

    @Override
    public void run() {
        this.task.show();
    }
}
