/*
 * Click handler that opens the camera screen for a result with request code 1, slides it in from
 * the right, marks the next send as real-shoot and records an event.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

class RealShootCameraClickListener implements View.OnClickListener {

    final DiscoverRealShootImageActivity activity;

    RealShootCameraClickListener(DiscoverRealShootImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, CameraActivity.class);
        activity.startActivityForResult(intent, 1);
        activity.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);

        // sendType is static, so this value stays in place for later screens until another
        // listener overwrites it.
        PsActivity.sendType = PsActivity.SendType.SEND_TYPE_REAL_SHOOT;
        com.umeng.a.f.a(activity, "V4_Discover_Real_Shoot_Camera", "shoot");
    }
}
