/*
 * Dialog button handler used after a phone bind. It opens MyAccountActivity with the push-right
 * animations, then asks sessionManager to finish this activity.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;
import android.content.Intent;

class PhoneBindSuccessListener implements DialogInterface.OnClickListener {
    final MyPhoneBindActivity activity;

    PhoneBindSuccessListener(MyPhoneBindActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        Intent localIntent = new Intent(this.activity, MyAccountActivity.class);
        this.activity.startActivity(localIntent);
        // overridePendingTransition has to come right after startActivity to apply to that
        // transition.
        this.activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        this.activity.sessionManager.finishActivity(this.activity);
    }
}
