/*
 * Result of submitting a verification request. Success shows the AUTHING status fragment with null
 * extra data. Failure shows the message, and both paths dismiss the progress indicator.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.manager.RealUserVerifier;

class RealMeAuthingCallback implements ResultCallback {
    final MyRealMeActivity activity;

    RealMeAuthingCallback(MyRealMeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object paramObject) {
        this.activity.showStatusFragment(RealUserVerifier.VerifyStatus.AUTHING, null);
        this.activity.dismissProgress();
    }

    @Override
    public void onError(String paramString) {
        this.activity.showToast(paramString);
        this.activity.dismissProgress();
    }
}
