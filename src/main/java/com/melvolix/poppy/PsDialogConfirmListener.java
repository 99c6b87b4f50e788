/*
 * Sends the drawing to the server when any dialog button wired to this listener is clicked.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class PsDialogConfirmListener implements DialogInterface.OnClickListener {
    final PsActivity.ToolbarClickListener owner;

    PsDialogConfirmListener(PsActivity.ToolbarClickListener listener) {
        owner = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.sendToServer();
    }
}
