/*
 * Click handler for the notifications screen whose only action is to toggle the activity's drawer.
 */
package com.melvolix.poppy;

import android.view.View;

class NotificationsRefreshClickListener implements View.OnClickListener {
    final MyNotificationsListActivity activity;

    NotificationsRefreshClickListener(MyNotificationsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleDrawer();
    }
}
