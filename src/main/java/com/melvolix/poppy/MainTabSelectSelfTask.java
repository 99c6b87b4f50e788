package com.melvolix.poppy;

import com.melvolix.poppy.lib.LogUtils;

/**
 * Runnable that switches to tab index 4, the user's own page.
 */
class MainTabSelectSelfTask implements Runnable {
    final MainTabActivity activity;

    MainTabSelectSelfTask(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LogUtils.logDebug("MainTabSelectSelfTask", "[---] 跳转到自己页面");
        activity.tabController.switchTo(4);
    }
}
