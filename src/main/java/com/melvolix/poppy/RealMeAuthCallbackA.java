/*
 * Result of a verification request in MyRealMeActivity. Success puts the screen back on the
 * UN_AUTHORIZED status fragment with null extra data. Failure shows the message, and both paths
 * dismiss the progress indicator.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.manager.RealUserVerifier;

class RealMeAuthCallbackA implements ResultCallback {
    final MyRealMeActivity activity;

    RealMeAuthCallbackA(MyRealMeActivity paramMyRealMeActivity) {
        this.activity = paramMyRealMeActivity;
    }

    @Override
    public void onSuccess(Object paramObject) {
        this.activity.showStatusFragment(RealUserVerifier.VerifyStatus.UN_AUTHORIZED, null);
        this.activity.dismissProgress();
    }

    @Override
    public void onError(String paramString) {
        this.activity.showToast(paramString);
        this.activity.dismissProgress();
    }
}
