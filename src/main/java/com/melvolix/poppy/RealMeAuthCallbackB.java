/*
 * Result of a verification request with the same handling as RealMeAuthCallbackA. Success shows
 * the UN_AUTHORIZED status fragment with null extra data, failure shows the message, and both
 * dismiss progress.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.manager.RealUserVerifier;

class RealMeAuthCallbackB implements ResultCallback {
    final MyRealMeActivity activity;

    RealMeAuthCallbackB(MyRealMeActivity activity) {
        this.activity = activity;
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
