/*
 * Switches the fresh-image filter to state 1: saves it, sets adapter category 1, shows the gender
 * icon with icon_male_select and starts a list refresh.
 */
package com.melvolix.poppy;

import android.view.View;

class FreshImageMaleFilterClickListener implements View.OnClickListener {

    final DiscoverFreshImageActivity activity;

    FreshImageMaleFilterClickListener(DiscoverFreshImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.filterSettings.freshImageState = 1;
        activity.filterSettings.save();
        activity.adapter.setCategory(1);
        activity.genderImage.setVisibility(View.VISIBLE);
        activity.genderImage.setImageResource(R.drawable.icon_male_select);
        activity.pullToRefreshList.doPullRefreshing(true, 500L);
    }
}
