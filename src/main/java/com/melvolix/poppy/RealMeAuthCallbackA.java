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
        this.activity.updateAuthStatus(RealUserVerifier.VerifyStatus.UN_AUTHORIZED, null);
        this.activity.hideLoading();
    }

    @Override
    public void onFailure(String paramString) {
        this.activity.showError(paramString);
        this.activity.hideLoading();
    }
}
