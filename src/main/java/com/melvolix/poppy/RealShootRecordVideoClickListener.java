/*
 * Click handler on the real-shoot screen that opens video recording with source type
 * RecordVideoFromHall and slides the recorder in from the right.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.video.RecordVideoSource;

class RealShootRecordVideoClickListener implements View.OnClickListener {
    final DiscoverRealShootImageActivity activity;

    RealShootRecordVideoClickListener(DiscoverRealShootImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IntentLauncher.startRecordVideo(activity,
                RecordVideoSource.RecordSourceType.RecordVideoFromHall);
        // The transition is set right after the launch so it applies to the screen just started.
        activity.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }
}
