/*
 * Forwards the verification status reply to the caller's listener as the raw JSON object without
 * checking the status code, so the caller reads the status out of it; errors pass through as text.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;

import org.json.JSONObject;

class VerifyStatusCallback implements ApiRequest.ApiCallback {

    final RealUserVerifier owner;
    final ResultCallback callback;

    VerifyStatusCallback(RealUserVerifier verifier, ResultCallback listener) {
        owner = verifier;
        callback = listener;
    }

    @Override
    public void onSuccess(int statusCode, String message, JSONObject json) {
        callback.onSuccess(json);
    }

    @Override
    public void onError(String errorMessage) {
        callback.onError(errorMessage);
    }
}
