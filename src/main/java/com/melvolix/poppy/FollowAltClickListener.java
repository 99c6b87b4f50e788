/*
 * Click handler that logs the follow action and asks the fragment's friend API to follow this user
 * by kid.
 */
package com.melvolix.poppy;

import android.view.View;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.FriendInfo;

class FollowAltClickListener implements View.OnClickListener{
    final FriendFragment fragment;
    final FriendInfo user;
    FollowAltClickListener(FriendFragment fragment, FriendInfo user){
        this.fragment = fragment;
        this.user = user;
    }
    @Override
    public void onClick(View v) {
        LogUtils.logDebug(fragment.TAG, fragment.getString(R.string.friends_button_alert_follow));
        // A new inner RelationChangeCallback is created on the fragment for each click, carrying
        // the follow change type and the same user into the response handling.
        fragment.friendApi.follow(user.kid, fragment.new RelationChangeCallback(FriendFragment.RelationChangeType.RELATION_CHANGE_TYPE_FOLLOW, user));
    }
}
