package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

import org.json.JSONObject;

/**
 * A successful response with no moments array still reaches onSuccess, but with an empty or
 * partial list rather than an error.
 */
class MomentsCallback implements ApiRequest.ApiCallback {

    final MomentsManager manager;
    final ResultCallback listener;

    MomentsCallback(MomentsManager manager, ResultCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(int statusCode, String message, JSONObject json) {
        LogUtils.logDebug("MomentsManager", "json: " + json + "status=" + statusCode);
        if (statusCode == 100) {
            listener.onSuccess(manager.parseMoments(json));
        } else {
            listener.onError(message);
        }
    }

    @Override
    public void onError(String errorMessage) {
        LogUtils.logDebug("MomentsManager", "error: " + errorMessage);
        listener.onError(errorMessage);
    }
}
