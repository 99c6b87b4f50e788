/*
 * Dialog listener for the cancel-verification confirmation. Whichever button index is reported, a
 * click delegates to the hosting activity's cancelAuth.
 */
package com.melvolix.poppy;

import android.content.DialogInterface;

class CancelAuthListener implements DialogInterface.OnClickListener {
    final MyRealMeAuthFragment fragment;

    CancelAuthListener(MyRealMeAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.activity.cancelAuth();
    }
}
