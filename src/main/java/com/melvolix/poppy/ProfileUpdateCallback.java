/*
 * Receives a loaded social profile and posts a ProfileUpdateRunnable to MyProfileActivity's
 * handler, so views and storage are updated on that handler's thread. onError does nothing.
 */
package com.melvolix.poppy;

import com.melvolix.social.SocialPlatform;
import com.melvolix.social.SocialUser;

class ProfileUpdateCallback implements SocialPlatform.UserInfoCallback {
    final MyProfileActivity activity;

    ProfileUpdateCallback(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(SocialUser paramSocialUser) {
        this.activity.handler.post(new ProfileUpdateRunnable(this, paramSocialUser));
    }

    @Override
    public void onError() {
    }
}
