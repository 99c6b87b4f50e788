/*
 * Click handler that switches the real-shoot list to female. It stores realShootState 0, sets
 * adapter category 0, shows the female icon and starts a pull refresh.
 */
package com.melvolix.poppy;

import android.view.View;

class RealShootFemaleClickListener implements View.OnClickListener {
    final DiscoverRealShootImageActivity activity;

    RealShootFemaleClickListener(DiscoverRealShootImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The state is saved before the refresh so the choice is kept for later reads of the
        // profile.
        activity.userProfile.realShootState = 0;
        activity.userProfile.save();
        activity.adapter
                .setCategory(0);
        activity.filterGenderImage.setVisibility(View.VISIBLE);
        activity.filterGenderImage
                .setImageResource(R.drawable.general_icon_female_white);
        activity.pullRefreshListView.doPullRefreshing(true, 500L);
    }

}
