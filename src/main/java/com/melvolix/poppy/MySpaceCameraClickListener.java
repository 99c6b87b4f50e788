/*
 * Opens the camera from the user's space and records the chosen send type before the result
 * arrives, then sends a MobclickAgent event labelled shoot. It differs from the album listener
 * only in the target activity, the missing mode extra and the label.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * Opens CameraActivity and records the send type in PsActivity's static field for the later
 * publish step.
 */
class MySpaceCameraClickListener implements View.OnClickListener {
    final MySpaceActivity activity;
    final PsActivity.SendType sendType;

    MySpaceCameraClickListener(MySpaceActivity activity, PsActivity.SendType sendType) {
        this.activity = activity;
        this.sendType = sendType;
    }

    @Override
    public void onClick(View v) {

        Intent it = new Intent(
                activity, CameraActivity.class);
        // Request code 1 is also used by MySpaceAlbumClickListener, so their results arrive under the
        // same code.
        activity.startActivityForResult(it, 1);

        activity.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);

        // Static and global, so the last tapped option decides the send type.
        PsActivity.sendType = sendType;
        activity.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);

        // The event id matches the album listener's; only the shoot label tells the two apart.
        MobclickAgent.onEvent(activity.getApplicationContext(), "V4_My_Space_Camera", "shoot");
    }
}
