/*
 * Starts video recording through IntentLauncher with the hall record source from
 * DiscoverFriendMomentsActivity, then applies the right-slide transition.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.video.RecordVideoSource;

class FriendMomentsRecordVideoClickListener implements View.OnClickListener {

    final DiscoverFriendMomentsActivity activity;

    FriendMomentsRecordVideoClickListener(DiscoverFriendMomentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        IntentLauncher.startRecordVideo(activity, RecordVideoSource.RecordSourceType.RecordVideoFromHall);
        // Placed right after the launch so the transition applies to the newly started screen.
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
