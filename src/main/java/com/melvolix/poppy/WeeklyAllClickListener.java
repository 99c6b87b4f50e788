/*
 * Click handler that switches the weekly chart to all genders. It stores topListWeeklyState 2,
 * sets adapter type 2, hides the gender icon and starts a pull refresh.
 */
package com.melvolix.poppy;

import android.view.View;

class WeeklyAllClickListener implements View.OnClickListener {

    final DiscoverToplistWeeklyActivity activity;

    WeeklyAllClickListener(DiscoverToplistWeeklyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The weekly listeners use 0 for female, 1 for male and 2 for all, for both the state and
        // the adapter type.
        activity.userProfile.topListWeeklyState = 2;
        activity.userProfile.save();
        activity.adapter
                .setType(2);
        activity.filterGenderImage.setVisibility(View.GONE);
        activity.pullRefreshListView.doPullRefreshing(true, 500L);
    }

}
