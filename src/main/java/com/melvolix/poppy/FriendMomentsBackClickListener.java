/*
 * Click handler that only calls showCameraDialog on DiscoverFriendMomentsActivity; the clicked
 * view is ignored.
 */
package com.melvolix.poppy;

import android.view.View;

class FriendMomentsBackClickListener implements View.OnClickListener {

    final DiscoverFriendMomentsActivity activity;

    FriendMomentsBackClickListener(DiscoverFriendMomentsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCameraDialog();
    }
}
