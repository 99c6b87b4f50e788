/*
 * Receives a loaded social profile and posts a ProfileLoadRunnable to MyProfileActivity's handler,
 * so views and storage are updated on that handler's thread. onError does nothing.
 */
package com.melvolix.poppy;

import com.melvolix.social.SocialPlatform;
import com.melvolix.social.SocialUser;

class ProfileLoadCallback implements SocialPlatform.UserInfoCallback {
    final MyProfileActivity activity;

    ProfileLoadCallback(MyProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(SocialUser paramSocialUser) {
        this.activity.handler.post(new ProfileLoadRunnable(this, paramSocialUser));
    }

    @Override
    public void onError() {
    }
}
