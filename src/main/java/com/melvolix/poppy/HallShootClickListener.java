/*
 * Opens CameraActivity for a result (request code 1) from DiscoverHallActivity. It slides it in
 * from the right and sets PsActivity's static send type to the hall value. No mode extra is added.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

class HallShootClickListener implements View.OnClickListener {

    final DiscoverHallActivity activity;

    HallShootClickListener(DiscoverHallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(activity, CameraActivity.class);

        activity.startActivityForResult(intent, 1);

        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

        PsActivity.sendType = PsActivity.SendType.SEND_TYPE_HALL;

        com.umeng.a.f.a(activity, "V4_Discover_Hall_Camera", "shoot");
    }
}
