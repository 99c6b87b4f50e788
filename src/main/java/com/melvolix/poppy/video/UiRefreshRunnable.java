/*
 * Runs the activity's playOutAnimation when executed, so the call can be posted to the UI thread
 * as a Runnable.
 */
package com.melvolix.poppy.video;

class UiRefreshRunnable implements Runnable {

    final RecordVideoNewActivity activity;

    UiRefreshRunnable(RecordVideoNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.playOutAnimation();
    }
}
