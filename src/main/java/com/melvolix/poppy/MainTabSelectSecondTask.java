package com.melvolix.poppy;

/**
 * Runnable that switches the main tabs to index 3, the friends tab.
 */
class MainTabSelectSecondTask implements Runnable {
    final MainTabActivity activity;

    MainTabSelectSecondTask(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tabController.switchTo(3);
    }
}
