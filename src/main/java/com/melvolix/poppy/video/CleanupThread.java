/*
 * Prepares and restarts the activity's recorder on a background thread rather than on the caller's
 * thread.
 */
package com.melvolix.poppy.video;

class CleanupThread extends Thread {

    final RecordVideoNewActivity activity;

    CleanupThread(RecordVideoNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.prepareRecorder();
        activity.startRecorder();
    }
}
