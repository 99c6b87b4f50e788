/*
 * Passes a fetched verification status to handleStatusResponse on MyRealMeActivity. On failure it
 * only shows the message and leaves any progress indicator as it is.
 */
package com.melvolix.poppy;

import org.json.JSONObject;

import com.melvolix.image.ResultCallback;

class RealMeInfoCallback implements ResultCallback {
    final MyRealMeActivity activity;

    RealMeInfoCallback(MyRealMeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object paramObject) {
        // The cast expects a JSONObject payload, and any other type throws ClassCastException.
        JSONObject localJSONObject = (JSONObject) paramObject;
        this.activity.handleStatusResponse(localJSONObject);
    }

    @Override
    public void onError(String paramString) {
        this.activity.showToast(paramString);
    }
}
