/*
 * Click handler for the camera choice. It logs a debug line tagged with the activity's className,
 * then calls launchCamera on the activity.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.LogUtils;

class ProfileCameraClickListener implements View.OnClickListener {
    final MyProfileActivity activity;

    ProfileCameraClickListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LogUtils.logDebug(this.activity.className, "Camera");
        this.activity.launchCamera();
    }
}
