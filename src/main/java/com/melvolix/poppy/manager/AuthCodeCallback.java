/*
 * Adapts the API callback for the auth-code request made by RealUserVerifier, forwarding the
 * response's "authcode" string or the error text to the caller's ResultCallback.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;

import org.json.JSONObject;

class AuthCodeCallback implements ApiRequest.ApiCallback {

    final RealUserVerifier owner;
    final ResultCallback callback;

    AuthCodeCallback(RealUserVerifier verifier, ResultCallback callback) {
        this.owner = verifier;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int statusCode, String message, JSONObject json) {
        // statusCode is not checked here, and optString returns an empty string rather than
        // throwing when the field is absent.
        String authCode = json.optString("authcode");
        callback.onSuccess(authCode);
    }

    @Override
    public void onError(String errorMessage) {
        callback.onError(errorMessage);
    }
}
