/*
 * Click handler whose only action is to show the gender filter on the weekly chart screen.
 */
package com.melvolix.poppy;

import android.view.View;

class WeeklyRetryClickListener implements View.OnClickListener {

    final DiscoverToplistWeeklyActivity activity;

    WeeklyRetryClickListener(DiscoverToplistWeeklyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showGenderFilter();
    }
}
