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
        this.activity.updateAuthStatus(RealUserVerifier.VerifyStatus.AUTHING, null);
        this.activity.hideLoading();
    }

    @Override
    public void onFailure(String paramString) {
        this.activity.showError(paramString);
        this.activity.hideLoading();
    }
}
