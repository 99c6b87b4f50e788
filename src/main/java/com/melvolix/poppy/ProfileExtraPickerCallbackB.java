package com.melvolix.poppy;

import com.melvolix.poppy.widget.SelectListPopup;

/**
 * Selection handler for the month picker. It shows the chosen text in monthLabel, then recomputes
 * the constellation from that month and the day label's current text.
 */
class ProfileExtraPickerCallbackB implements SelectListPopup.OnSelectListener {
    final MyProfileExtraActivity activity;

    ProfileExtraPickerCallbackB(MyProfileExtraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(int paramInt, String paramString) {
        this.activity.monthLabel.setText(paramString);
        this.activity.updateConstellation(paramString, this.activity.dayLabel.getText().toString());
    }
}
