/*
 * Background thread that NotificationManager2's constructor starts; its run body is empty, so it
 * returns at once.
 */
package com.melvolix.poppy.manager;

class InitThread extends Thread {

    final NotificationManager2 manager;

    InitThread(NotificationManager2 manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
    }
}
