package com.melvolix.poppy;

import com.melvolix.poppy.manager.ScheduleManager;

/**
 * Startup sync in which each job is throttled by its own timestamp key.
 */
class SyncOnStartTask implements Runnable {
    final MainTabActivity activity;

    SyncOnStartTask(MainTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ScheduleManager scheduleManager = new ScheduleManager(activity);
        // user info is synced at most once an hour
        if (scheduleManager.isTimeExpired("LAST_SYNC_USERINFO_TIME", 3600000L)) {
            activity.userStore.syncUser();
            // Saved after the call, so a call that throws is retried on the next run; 3600000 ms
            // is 60 × 60 × 1000.
            scheduleManager.saveLastTime("LAST_SYNC_USERINFO_TIME");
        }
        // update check and feedback sync run at most once a day
        if (scheduleManager.isTimeExpired("UMENG_REPLY_NOTIFICATION", 86400000L)) {
            com.umeng.update.c_2.b(false);
            com.umeng.update.c_2.a(activity);
            com.umeng.fb.k feedbackHelper = new com.umeng.fb.k(activity);
            feedbackHelper.c();
            // 86400000 ms is 24 × 3600000, one day after the last save.
            scheduleManager.saveLastTime("UMENG_REPLY_NOTIFICATION");
        }
    }
}
