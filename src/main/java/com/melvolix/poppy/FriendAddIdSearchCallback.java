/*
 * Receives a social user lookup and posts the QQ label update to the activity's handler, so views
 * change on that handler's thread.
 */
package com.melvolix.poppy;

import com.melvolix.social.SocialPlatform;
import com.melvolix.social.SocialUser;

class FriendAddIdSearchCallback implements SocialPlatform.UserInfoCallback {

    final FriendAddActivity activity;

    FriendAddIdSearchCallback(FriendAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(SocialUser user) {
        activity.handler.post(new FriendAddIdRunnable(this, user));
    }

    /**
     * Failures are ignored, leaving the label and stored profile unchanged.
     */
    @Override
    public void onError() {
    }
}
