/*
 * Ends the editing screen on exit. fromCamera is checked first, so if both flags are set, no 201
 * result is set.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class PsExitDialogClickListener implements DialogInterface.OnClickListener {
    final PsActivity activity;

    PsExitDialogClickListener(PsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.fromCamera) {
            activity.sessionManager.finishAll();
        } else if (activity.fromShare) {
            // The result is set before finishAll so the 201 code is in place when the activities
            // close.
            activity.setResult(201, null);
            activity.sessionManager.finishAll();
        }
        // 调用默认返回
        activity.callSuperBackPressed();
    }
}
