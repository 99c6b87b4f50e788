/*
 * Positive-button handler that ticks the activity's reborn checkbox and then dismisses the dialog;
 * setChecked fires any change listener on that checkbox before the dismissal.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class MaskDialogPositiveListener implements DialogInterface.OnClickListener {
    final MyMaskActivity activity;

    MaskDialogPositiveListener(MyMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.rebornCheckBox.setChecked(true);
        dialog.dismiss();
    }
}
