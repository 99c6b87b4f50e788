/*
 * Dialog button handler for MyMaskActivity that just dismisses the dialog, whichever button fired
 * it.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final MyMaskActivity activity;

    DismissDialogListener(MyMaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
