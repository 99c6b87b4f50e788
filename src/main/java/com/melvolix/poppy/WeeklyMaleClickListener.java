/*
 * Click handler that switches the weekly chart to male. It stores topListWeeklyState 1, sets
 * adapter type 1, shows the male icon and starts a pull refresh.
 */
package com.melvolix.poppy;

import android.view.View;

class WeeklyMaleClickListener implements View.OnClickListener {

    final DiscoverToplistWeeklyActivity activity;

    WeeklyMaleClickListener(DiscoverToplistWeeklyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The state is saved before the refresh so the saved choice matches the list being loaded.
        activity.userProfile.topListWeeklyState = 1;
        activity.userProfile.save();
        activity.adapter
                .setType(1);
        activity.filterGenderImage.setVisibility(View.VISIBLE);
        activity.filterGenderImage
                .setImageResource(R.drawable.icon_male_select);
        activity.pullRefreshListView.doPullRefreshing(true, 500L);
    }

}
