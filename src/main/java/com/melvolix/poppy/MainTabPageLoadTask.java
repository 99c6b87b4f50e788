/*
 * Switches the main tabs to index 1, then redraws every menu item's tab icon, passing the
 * now-current index and whether ChatModel reports any unread badge count.
 */
package com.melvolix.poppy;

import android.view.MenuItem;

import com.melvolix.poppy.model.ChatModel;

class MainTabPageLoadTask implements Runnable {
    final MainTabActivity activity;

    MainTabPageLoadTask(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tabController.switchTo(1);
        // When menu is null the tab still switches, but no icons are updated.
        if (activity.menu != null) {
            // Counted once before the loop so every item gets the same flag; for example, a count
            // of 3 passes true and 0 passes false.
            int unreadMsgCount = ChatModel.countUnreadBadge();
            for (int i = 0; i < activity.menu.size(); ++i) {
                MenuItem menuItem = activity.menu.getItem(i);
                activity.updateTabIcon(menuItem, activity.tabController.getCurrentIndex(), unreadMsgCount > 0);
            }
        }
    }
}
