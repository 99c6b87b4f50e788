/*
 * Opens album picking from the user's space: PsActivity in mode 2 under request code 1, then the
 * slide-in animation. It then stores the send type given at construction in PsActivity's static
 * field and sends a MobclickAgent event labelled album.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

/**
 * Opens PsActivity in mode 2 for album picking, with request code 1 shared with the camera option.
 */
class MySpaceAlbumClickListener implements View.OnClickListener {
    final MySpaceActivity activity;
    final PsActivity.SendType sendType;

    MySpaceAlbumClickListener(MySpaceActivity activity, PsActivity.SendType sendType) {
        this.activity = activity;
        this.sendType = sendType;
    }

    @Override
    public void onClick(View v) {

        Intent it2 = new Intent(
                activity, PsActivity.class);
        it2.putExtra("mode", 2);
        activity.startActivityForResult(it2, 1);

        // Placed right after the start call so the animation applies to that launch.
        activity.overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);

        // Sets the static send type, which is read globally like in MySpaceCameraClickListener.
        PsActivity.sendType = sendType;

        MobclickAgent.onEvent(activity.getApplicationContext(), "V4_My_Space_Camera", "album");
    }
}
