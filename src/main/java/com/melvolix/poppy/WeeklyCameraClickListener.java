/*
 * Click handler that opens the camera screen for a result with request code 1. It slides that
 * screen in, marks the next send as a hall send and records a shoot event.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

class WeeklyCameraClickListener implements View.OnClickListener {

    final DiscoverToplistWeeklyActivity activity;

    WeeklyCameraClickListener(DiscoverToplistWeeklyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CameraActivity.class);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);

        // Set on a static field, so the value holds until another listener replaces it.
        PsActivity.sendType = PsActivity.SendType.SEND_TYPE_HALL;
        com.umeng.a.f.a(activity, "V4_Discover_Hall_Camera", "shoot");
    }

}
