package com.melvolix.poppy;

import com.melvolix.poppy.widget.SelectListPopup;

/**
 * Selection handler for the day picker. It shows the chosen text in dayLabel, then recomputes the
 * constellation from the month label's current text and that day.
 */
class ProfileExtraPickerCallbackC implements SelectListPopup.OnSelectListener {
    final MyProfileExtraActivity activity;

    ProfileExtraPickerCallbackC(MyProfileExtraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelect(int paramInt, String paramString) {
        this.activity.dayLabel.setText(paramString);
        this.activity.updateConstellation(this.activity.monthLabel.getText().toString(), paramString);
    }
}
