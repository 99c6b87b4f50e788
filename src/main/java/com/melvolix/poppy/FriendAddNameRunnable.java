/*
 * Run through the friend-add handler, this task shows a loaded social user's nickname in the Weibo
 * label and stores it as the profile's sinaWeibo field.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.model.UserInfo;
import com.melvolix.social.SocialUser;

class FriendAddNameRunnable implements Runnable {
    
    final FriendAddSearchCallback callback;
    final SocialUser user;
    
    FriendAddNameRunnable(FriendAddSearchCallback callback, SocialUser user) {
        this.callback = callback;
        this.user = user;
    }

    @Override
    public void run() {
        callback.activity.weiboLabel.setText(user.nickname);
        UserInfo profile = callback.activity.presenter.getProfile();
        // Changes the presenter's profile object before persisting it with save().
        profile.sinaWeibo = user.nickname;
        profile.save();
    }
    
}
