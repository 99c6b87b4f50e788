/*
 * Run through the friend-add handler, this task shows a loaded social user's nickname in the QQ
 * label and stores it as the profile's qq field.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.model.UserInfo;
import com.melvolix.social.SocialUser;

class FriendAddIdRunnable implements Runnable {
    
    final FriendAddIdSearchCallback callback;
    final SocialUser user;
    
    FriendAddIdRunnable(FriendAddIdSearchCallback callback, SocialUser user) {
        this.callback = callback;
        this.user = user;
    }

    @Override
    public void run() {
        callback.activity.qqLabel.setText(user.nickname);
        UserInfo profile = callback.activity.presenter.getProfile();
        // Changes the profile object returned by the presenter, then persists it with save().
        profile.qq = user.nickname;
        profile.save();
    }
    
}
