/*
 * Result of binding a phone number in MyPhoneBindActivity. Success hides the progress indicator,
 * switches the screen to its unbind view and passes the context and two strings to f.a. Failure
 * shows the message and hides the progress.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;
import com.umeng.a.f;

class PhoneBindCallback implements ResultCallback {
    final MyPhoneBindActivity activity;

    PhoneBindCallback(MyPhoneBindActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onSuccess(Object paramObject) {
        this.activity.dismissProgress();
        this.activity.showUnbindView();
        f.a(this.activity.getApplicationContext(), "V4_My_Profile_Bind", "phone");
    }

    @Override
    public void onError(String paramString) {
        this.activity.showToast(paramString);
        this.activity.dismissProgress();
    }
}
