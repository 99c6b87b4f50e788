/*
 * Replaces the cached list for the controller's type with the given items on a separate thread,
 * through the FriendPageLoadCallback's manager cache.
 */
package com.melvolix.poppy.manager;

import java.util.ArrayList;

class SyncThread extends Thread {

    final FriendPageLoadCallback controller;
    final ArrayList items;

    SyncThread(FriendPageLoadCallback controller, ArrayList items) {
        this.controller = controller;
        this.items = items;
    }

    @Override
    public void run() {
        controller.manager.cache.replaceList(items, controller.type);
    }
}
