/*
 * Confirms the blacklist action on a friend's space: shows a loading dialog, then sends the
 * request through the activity's friendManager. The friend is read from activity.friend at click
 * time, not at construction.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class FriendSpaceAddBlackDialogListener implements DialogInterface.OnClickListener{
    final FriendSpaceActivity activity;
    FriendSpaceAddBlackDialogListener(FriendSpaceActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Progress appears before the blacklist request; the button index is ignored, so any bound
        // button confirms.
        activity.showLoading(activity.getString(R.string.friends_alert_addblack_info));
        activity.friendManager.addToBlackList(activity.friend.kid, activity.new ReloadCallback());
    }
}
