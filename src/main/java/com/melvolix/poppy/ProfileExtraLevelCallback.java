/*
 * Selection handler for the constellation picker. It stores the chosen index in
 * userProfile.constellation and shows the name getConstellationName returns for it. The label text
 * passed in is ignored.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.widget.SelectListPopup;

class ProfileExtraLevelCallback implements SelectListPopup.OnSelectListener {
    final MyProfileExtraActivity activity;

    ProfileExtraLevelCallback(MyProfileExtraActivity paramMyProfileExtraActivity) {
        this.activity = paramMyProfileExtraActivity;
    }

    @Override
    public void onSelect(int paramInt, String paramString) {
        this.activity.userProfile.constellation = paramInt;
        this.activity.constellationLabel.setText(this.activity.userProfile.getConstellationName());
    }
}
