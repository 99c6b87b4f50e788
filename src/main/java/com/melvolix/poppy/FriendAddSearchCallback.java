/*
 * Receives a social user lookup and posts the Weibo label update to the activity's handler, so
 * views change on that handler's thread.
 */
package com.melvolix.poppy;

import com.melvolix.social.SocialPlatform;
import com.melvolix.social.SocialUser;

class FriendAddSearchCallback implements SocialPlatform.UserInfoCallback {

    final FriendAddActivity activity;

    FriendAddSearchCallback(FriendAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoaded(SocialUser user) {
        activity.handler.post(new FriendAddNameRunnable(this, user));
    }

    /**
     * Failures are ignored, leaving the label and stored profile unchanged.
     */
    @Override
    public void onError() {
    }
}
