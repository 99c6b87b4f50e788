/*
 * Hall female filter that persists hallState 0, sets genderParam to "female", reloads the shake
 * results and shows the female icon.
 */
package com.melvolix.poppy;

import android.view.View;

class HallFilterFemaleClickListener implements View.OnClickListener {

    final DiscoverHallActivity activity;

    HallFilterFemaleClickListener(DiscoverHallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.userProfile.hallState = 0;
        activity.userProfile.save();
        // The parameter is set before loadShakeResults so the new load uses the female filter.
        activity.genderParam = "female";
        activity.loadShakeResults(false);
        activity.filterGenderImage.setVisibility(View.VISIBLE);
        activity.filterGenderImage
                .setImageResource(R.drawable.general_icon_female_white);
        com.umeng.a.f.a(activity, "V4_Discover_Hall_Filter", "female");
    }
}
