/*
 * Confirm button of the logout dialog. It resets the shared static
 * FragmentTabController.currentIndex to 0, then logs out through a new AppManager built on the
 * activity.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

import com.melvolix.poppy.adapter.FragmentTabController;
import com.melvolix.poppy.manager.AppManager;

class ProfileLogoutListener implements DialogInterface.OnClickListener {
    final MyProfileActivity activity;

    ProfileLogoutListener(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int paramInt) {
        FragmentTabController.currentIndex = 0;

        AppManager appManager = new AppManager(this.activity);
        appManager.logout();
    }
}
