/*
 * Listener for a MyMaskActivity switch: every change refreshes the save button, and turning it off
 * resets the gender radios to the stored user gender, with 0 selecting gender_female and anything
 * else gender_male.
 */
package com.melvolix.poppy;

import android.widget.CompoundButton;

class MaskSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final MyMaskActivity activity;

    MaskSwitchListener(MyMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.updateSaveButtonState();
        if (!isChecked) {
            // suppressListeners is true only while check() runs, which marks this selection change
            // as made by code.
            activity.suppressListeners = true;
            if (activity.userInfo.gender == 0) {
                activity.genderGroup.check(R.id.gender_female);
            } else {
                activity.genderGroup.check(R.id.gender_male);
            }
            activity.suppressListeners = false;
        }
    }
}
