/*
 * Cancel button of the message-destroy dialog. Since nothing was confirmed, it sets
 * msgDestroyCheckBox back to unchecked and dismisses the dialog.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class PrivacyCancelListener implements DialogInterface.OnClickListener {
    final MyPrivacyActivity activity;

    PrivacyCancelListener(MyPrivacyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int paramInt) {
        this.activity.msgDestroyCheckBox.setChecked(false);
        dialog.dismiss();
    }
}
