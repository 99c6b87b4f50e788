/*
 * Switches the fresh-image filter to state 0: saves it, sets adapter category 0, shows the gender
 * icon with general_icon_female_white and starts a list refresh.
 */
package com.melvolix.poppy;

import android.view.View;

class FreshImageFemaleFilterClickListener implements View.OnClickListener {

    final DiscoverFreshImageActivity activity;

    FreshImageFemaleFilterClickListener(DiscoverFreshImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.filterSettings.freshImageState = 0;
        activity.filterSettings.save();
        activity.adapter.setCategory(0);
        // The icon must be made visible again because the state-2 handler hides it.
        activity.genderImage.setVisibility(View.VISIBLE);
        activity.genderImage.setImageResource(R.drawable.general_icon_female_white);
        activity.pullToRefreshList.doPullRefreshing(true, 500L);
    }
}
