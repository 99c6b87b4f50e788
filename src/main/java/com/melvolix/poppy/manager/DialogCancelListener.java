/*
 * Cancel listener that DialogHelper attaches to dialogs with an OK button; cancelling runs no code
 * beyond the dialog's own dismissal.
 */
package com.melvolix.poppy.manager;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final DialogHelper dialogHelper;

    DialogCancelListener(final DialogHelper dialogHelper) {
        this.dialogHelper = dialogHelper;
    }

    @Override
    public void onCancel(final DialogInterface dialogInterface) {
    }
}
