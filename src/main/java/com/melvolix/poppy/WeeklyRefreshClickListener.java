/*
 * Click handler whose only action is to open the weekly chart screen's camera menu.
 */
package com.melvolix.poppy;

import android.view.View;

class WeeklyRefreshClickListener implements View.OnClickListener {

    final DiscoverToplistWeeklyActivity activity;

    WeeklyRefreshClickListener(DiscoverToplistWeeklyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showCameraMenu();
    }

}
