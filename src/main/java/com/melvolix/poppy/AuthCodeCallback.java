/*
 * Receives the result of a verification-code request made for the fragment. On success, the String
 * payload becomes the fragment's authCode and is shown in both code labels. On error, the message
 * is shown as a toast.
 */
package com.melvolix.poppy;

import android.widget.TextView;

import com.melvolix.image.ResultCallback;

class AuthCodeCallback implements ResultCallback {
    private final MyRealMeAuthFragment owner;
    private final TextView authCodeLabel1;
    private final TextView authCodeLabel2;

    AuthCodeCallback(MyRealMeAuthFragment fragment,
                     TextView authCodeLabel1, TextView authCodeLabel2) {
        this.owner = fragment;
        this.authCodeLabel1 = authCodeLabel1;
        this.authCodeLabel2 = authCodeLabel2;
    }

    @Override
    public void onSuccess(Object data) {
        // The cast expects the success payload to be a String. Storing it on the fragment lets
        // onSaveInstanceState persist it, and showAuthState then reuses it instead of asking
        // again.
        owner.authCode = (String) data;
        authCodeLabel1.setText(owner.authCode);
        authCodeLabel2.setText(owner.authCode);
    }

    @Override
    public void onError(String data) {
        owner.showToast(data);
    }
}
