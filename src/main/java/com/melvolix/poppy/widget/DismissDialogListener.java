/*
 * Dialog button handler that just closes the dialog it was clicked in; showConfirmDialog uses it
 * as the default negative button.
 */
package com.melvolix.poppy.widget;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener{
    final SpaceImageViewer viewer;
    DismissDialogListener(SpaceImageViewer viewer){
        this.viewer = viewer;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
