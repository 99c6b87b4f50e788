/*
 * Click handler that switches the weekly chart to female. It stores topListWeeklyState 0, sets
 * adapter type 0, shows the female icon and starts a pull refresh.
 */
package com.melvolix.poppy;

import android.view.View;

class WeeklyFemaleClickListener implements View.OnClickListener {

    final DiscoverToplistWeeklyActivity activity;

    WeeklyFemaleClickListener(DiscoverToplistWeeklyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The state is saved before the refresh so the saved choice matches the list being loaded.
        activity.userProfile.topListWeeklyState = 0;
        activity.userProfile.save();
        activity.adapter
                .setType(0);
        activity.filterGenderImage.setVisibility(View.VISIBLE);
        activity.filterGenderImage
                .setImageResource(R.drawable.general_icon_female_white);
        activity.pullRefreshListView.doPullRefreshing(true, 500L);
    }

}
