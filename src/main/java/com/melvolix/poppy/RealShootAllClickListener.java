/*
 * Click handler that switches the real-shoot list to all genders. It stores realShootState 2, sets
 * adapter category 2 and starts a pull refresh.
 */
package com.melvolix.poppy;

import android.view.View;

class RealShootAllClickListener implements View.OnClickListener {
    final DiscoverRealShootImageActivity activity;

    RealShootAllClickListener(DiscoverRealShootImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.userProfile.realShootState = 2;
        activity.userProfile.save();
        activity.adapter
                .setCategory(2);
        // The gender icon is hidden because no single gender is selected.
        activity.filterGenderImage.setVisibility(View.GONE);
        activity.pullRefreshListView.doPullRefreshing(true, 500L);
    }

}
