/*
 * Click handler for the gallery choice. It logs a debug line tagged with the activity's className,
 * then calls launchGallery on the activity.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.LogUtils;

class ProfileGalleryClickListener implements View.OnClickListener {
    final MyProfileActivity activity;

    ProfileGalleryClickListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        LogUtils.logDebug(this.activity.className, "Gallery");
        this.activity.launchGallery();
    }
}
