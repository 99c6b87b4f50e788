/*
 * Reacts to a new gender radio selection in MyMaskActivity: it refreshes the save button state,
 * then hands the chosen button's tag and id to confirmGenderChange.
 */
package com.melvolix.poppy;

import android.widget.RadioButton;
import android.widget.RadioGroup;

class MaskGenderCheckListener implements RadioGroup.OnCheckedChangeListener {
    final MyMaskActivity activity;

    MaskGenderCheckListener(MyMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        activity.updateSaveButtonState();
        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
        // Each radio button in the group needs a tag, since its toString() value is the gender
        // passed on.
        String gender = radioButton.getTag().toString();
        activity.confirmGenderChange(gender, checkedId);
    }
}
