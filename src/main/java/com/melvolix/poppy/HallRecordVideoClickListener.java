/*
 * Click handler that opens video recording from the hall screen and passes RecordVideoFromHall as
 * the source type to IntentLauncher.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.video.RecordVideoSource;

class HallRecordVideoClickListener implements View.OnClickListener {

    final DiscoverHallActivity activity;

    HallRecordVideoClickListener(DiscoverHallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IntentLauncher.startRecordVideo(activity,
                RecordVideoSource.RecordSourceType.RecordVideoFromHall);
    }
}
