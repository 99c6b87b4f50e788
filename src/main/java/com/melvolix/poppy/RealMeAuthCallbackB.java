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
        this.activity.updateAuthStatus(RealUserVerifier.VerifyStatus.UN_AUTHORIZED, null);
        this.activity.hideLoading();
    }

    @Override
    public void onFailure(String paramString) {
        this.activity.showError(paramString);
        this.activity.hideLoading();
    }
}
