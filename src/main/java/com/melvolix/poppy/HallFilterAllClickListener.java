/*
 * Hall "all" filter that stores hallState 2, clears the gender parameter, reloads the shake
 * results and hides the gender icon.
 */
package com.melvolix.poppy;

import android.view.View;

class HallFilterAllClickListener implements View.OnClickListener {

    final DiscoverHallActivity activity;

    HallFilterAllClickListener(DiscoverHallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // hallState uses 0 for female, 1 for male and 2 for all, paired with genderParam "female",
        // "male" or empty.
        activity.userProfile.hallState = 2;
        activity.userProfile.save();
        activity.genderParam = "";
        activity.loadShakeResults(false);
        activity.filterGenderImage.setVisibility(View.GONE);
        com.umeng.a.f.a(activity, "V4_Discover_Hall_Filter", "male");
    }

}
