/*
 * Click handler that switches the real-shoot image list to male. It stores realShootState 1, sets
 * adapter category 1, shows the male icon and starts a pull refresh.
 */
package com.melvolix.poppy;

import android.view.View;

class CacheTypes implements View.OnClickListener {

    final DiscoverRealShootImageActivity activity;

    CacheTypes(DiscoverRealShootImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The sibling listeners use 0 for female, 1 for male and 2 for all. The state is saved
        // before the list reloads.
        activity.userProfile.realShootState = 1;
        activity.userProfile.save();
        activity.adapter
                .setCategory(1);
        activity.filterGenderImage.setVisibility(View.VISIBLE);
        activity.filterGenderImage
                .setImageResource(R.drawable.icon_male_select);
        activity.pullRefreshListView.doPullRefreshing(true, 500L);
    }

}
