/*
 * Runs on the activity's handler. It shows the loaded nickname in qqLabel, copies it into the qq
 * field of the profile from userManager, then saves that profile.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.model.UserInfo;
import com.melvolix.social.SocialUser;

class ProfileUpdateRunnable implements Runnable {
    final ProfileUpdateCallback parent;
    final SocialUser profile;

    ProfileUpdateRunnable(ProfileUpdateCallback parent, SocialUser profile) {
        this.parent = parent;
        this.profile = profile;
    }

    @Override
    public void run() {
        this.parent.activity.qqLabel.setText(this.profile.nickname);
        UserInfo localUserInfo = this.parent.activity.userManager.getProfile();

        // The label is set before the profile is saved, so the screen shows the nickname even if
        // the save fails.
        localUserInfo.qq = this.profile.nickname;
        localUserInfo.save();
    }
}
