/*
 * Launches video recording from the user's space, choosing the record source type from the send
 * type fixed at construction, then applies the slide-in animation. Unlike the camera and album
 * listeners, it does not write PsActivity.sendType.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.video.RecordVideoSource;

/**
 * Starts video recording for the target chosen by sendType.
 */
class MySpaceRecordVideoClickListener implements View.OnClickListener {
    final MySpaceActivity activity;
    /**
     * Read only to choose between private and public recording.
     */
    final PsActivity.SendType sendType;

    MySpaceRecordVideoClickListener(MySpaceActivity activity, PsActivity.SendType sendType) {
        this.activity = activity;
        this.sendType = sendType;
    }

    @Override
    public void onClick(View v) {

        // Only SEND_TYPE_HALL records as private; every other send type records as public.
        if (sendType == PsActivity.SendType.SEND_TYPE_HALL) {
            IntentLauncher.startRecordVideo(activity, RecordVideoSource.RecordSourceType.RecordVideoPersonPrivate);
        } else {
            IntentLauncher.startRecordVideo(activity, RecordVideoSource.RecordSourceType.RecordVideoPersonPublic);
        }

        // Must follow the start call to apply the slide-in animation to that transition.
        activity.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
    }
}
