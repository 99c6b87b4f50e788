/*
 * Dialog listener for the revoke confirmation. Whichever button is reported, a click calls
 * revokeAuth on the fragment's hosting activity.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class RevokeConfirmListener implements DialogInterface.OnClickListener {
    final MyRealMeAuthFragment fragment;

    RevokeConfirmListener(MyRealMeAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.activity.revokeAuth();
    }
}
