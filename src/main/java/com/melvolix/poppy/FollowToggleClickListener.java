/*
 * Follows or unfollows one user from the outside-add list, choosing by the row button's current
 * label. Either request gets a new RelationUpdateCallback from the adapter to handle the reply.
 */
package com.melvolix.poppy;

import android.view.View;

class FollowToggleClickListener implements View.OnClickListener{
    final FriendOutsiteAddActivity.FriendListAdapter outer;
    final FriendOutsiteAddActivity.ViewHolder button;
    final String targetId;
    FollowToggleClickListener(FriendOutsiteAddActivity.FriendListAdapter outer, FriendOutsiteAddActivity.ViewHolder button, String targetId){
        this.outer = outer;
        this.button = button;
        this.targetId = targetId;
    }
    @Override
    public void onClick(View v) {
        // The label is the only state checked. Text that exactly equals the follow string leads to
        // follow; any other text, such as an unfollow label, leads to unfollow.
        if(button.relationButton.getText().equals(outer.activity.getString(R.string.friends_button_alert_follow))){
            outer.activity.friendService.follow(targetId, outer.new RelationUpdateCallback());
        }else{
            outer.activity.friendService.unfollow(targetId, outer.new RelationUpdateCallback());
        }
    }
}
