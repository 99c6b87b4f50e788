/*
 * Puts the recording UI back to its starting state, with the progress bar at zero and the next
 * button hidden. These are view calls, so they belong on the UI thread.
 */
package com.melvolix.poppy.video;

import android.view.View;

class ResetProgressRunnable implements Runnable {

    final RecordVideoNewActivity activity;

    ResetProgressRunnable(RecordVideoNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.progressBar.setProgress(0);
        activity.nextImage.setVisibility(View.GONE);
    }
}
