/*
 * Switches the fresh-image filter to state 2: saves it in the activity's filter settings, sets
 * adapter category 2, hides the gender icon and starts a list refresh.
 */
package com.melvolix.poppy;

import android.view.View;

class FreshImageAllFilterClickListener implements View.OnClickListener {

    final DiscoverFreshImageActivity activity;

    FreshImageAllFilterClickListener(DiscoverFreshImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.filterSettings.freshImageState = 2;
        activity.filterSettings.save();
        activity.adapter.setCategory(2);
        activity.genderImage.setVisibility(View.GONE);
        activity.pullToRefreshList.doPullRefreshing(true, 500L);
    }
}
