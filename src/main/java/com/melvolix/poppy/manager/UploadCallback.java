/*
 * Handles the reply to the verification-image upload for RealUserVerifier. A status other than 100
 * goes to the listener as an error; otherwise the listener gets success and the cached profile is
 * marked as pending review.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;

import org.json.JSONObject;

class UploadCallback implements ApiRequest.ApiCallback {

    final RealUserVerifier owner;
    final ResultCallback callback;

    UploadCallback(RealUserVerifier verifier, ResultCallback listener) {
        owner = verifier;
        callback = listener;
    }

    @Override
    public void onSuccess(int statusCode, String message, JSONObject json) {
        if (statusCode != 100) {
            callback.onError(message);
            return;
        }
        callback.onSuccess(null);
        // 2 is the AUTHING position of VerifyStatus, meaning waiting for review.
        owner.userInfo.realAuthStatus = 2;
        owner.userInfo.save();
        owner.userStore.notifyProfileUpdated();
    }

    @Override
    public void onError(String errorMessage) {
        callback.onError(errorMessage);
    }
}
