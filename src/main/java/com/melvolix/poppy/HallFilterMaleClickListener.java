/*
 * Hall male filter that persists hallState 1, sets genderParam to "male", reloads the shake
 * results and shows the male icon.
 */
package com.melvolix.poppy;

import android.view.View;

class HallFilterMaleClickListener implements View.OnClickListener {

    final DiscoverHallActivity activity;

    HallFilterMaleClickListener(DiscoverHallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.userProfile.hallState = 1;
        activity.userProfile.save();
        // The parameter is set before loadShakeResults so the new load uses the male filter.
        activity.genderParam = "male";
        activity.loadShakeResults(false);
        activity.filterGenderImage.setVisibility(View.VISIBLE);
        activity.filterGenderImage
                .setImageResource(R.drawable.icon_male_select);
        com.umeng.a.f.a(activity, "V4_Discover_Hall_Filter", "male");
    }

}
