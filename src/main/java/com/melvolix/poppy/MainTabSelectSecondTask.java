package com.melvolix.poppy;

/**
 * Runnable that switches the main tabs to index 2.
 */
class MainTabSelectSecondTask implements Runnable {
    final MainTabActivity activity;

    MainTabSelectSecondTask(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.tabController.switchTo(2);
    }
}
