/*
 * Dialog handler that undoes a gender choice in MyMaskActivity: after dismissing, it checks the
 * radio button opposite genderId, so gender_female selects gender_male and any other id selects
 * gender_female.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class GenderRevertDialogListener implements DialogInterface.OnClickListener {
    final MyMaskActivity activity;
    final int genderId;

    GenderRevertDialogListener(MyMaskActivity activity, int genderId) {
        this.activity = activity;
        this.genderId = genderId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The flag is set only while check() runs, which marks this selection change as made by
        // code rather than by a tap.
        activity.suppressListeners = true;
        if (genderId == R.id.gender_female) {
            activity.genderGroup.check(R.id.gender_male);
        } else {
            activity.genderGroup.check(R.id.gender_female);
        }
        activity.suppressListeners = false;
    }
}
