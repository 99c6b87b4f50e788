/*
 * Handles the revoke and cancel replies for RealUserVerifier. Only status 100 counts as success;
 * after it, the cached profile's realAuthStatus returns to 0, the profile is saved and UserManager
 * is notified.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;

import org.json.JSONObject;

class RevokeCallback implements ApiRequest.ApiCallback {

    final RealUserVerifier owner;
    final ResultCallback callback;

    RevokeCallback(RealUserVerifier verifier, ResultCallback listener) {
        owner = verifier;
        callback = listener;
    }

    @Override
    public void onSuccess(int statusCode, String message, JSONObject json) {
        if (statusCode != 100) {
            callback.onError(message);
            return;
        }
        // The caller's listener runs before the profile changes, so reading the profile inside the
        // listener still shows the old status.
        callback.onSuccess(null);
        owner.userInfo.realAuthStatus = 0;
        owner.userInfo.save();
        owner.userStore.notifyProfileUpdated();
    }

    @Override
    public void onError(String errorMessage) {
        callback.onError(errorMessage);
    }
}
