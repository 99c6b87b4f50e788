package com.melvolix.poppy;

import com.melvolix.poppy.widget.SelectListPopup;

/**
 * Selection handler that copies the chosen item's text into the activity's yearLabel. The selected
 * index is not used.
 */
class ProfileExtraPickerCallbackA implements SelectListPopup.OnSelectListener {
    final MyProfileExtraActivity activity;

    ProfileExtraPickerCallbackA(MyProfileExtraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(int paramInt, String paramString) {
        this.activity.yearLabel.setText(paramString);
    }
}
