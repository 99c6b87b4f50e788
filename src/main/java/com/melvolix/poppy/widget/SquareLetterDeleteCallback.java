/*
 * Forwards the reply to a delete request to a ResultCallback. On success it also notifies the
 * owning view's optional listener and then calls com.umeng.a.f.a with the owner's context and a
 * fixed key.
 */
package com.melvolix.poppy.widget;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest.ApiCallback;
import com.melvolix.image.ResultCallback;

/**
 * Reports the result of a delete request to the caller and to the view's listener.
 */
class SquareLetterDeleteCallback implements ApiCallback {
    final SquareLetterView owner;
    final ResultCallback callback;

    SquareLetterDeleteCallback(SquareLetterView owner, ResultCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int status, String json, JSONObject text) {
        // Only status 100 counts as success.
        if (status == 100) {
            // The caller is told first, with a null result, before the listener hears of the
            // change.
            callback.onSuccess(null);
            // The view's listener is optional.
            if (owner.listener != null) {
                owner.listener.onWatchUpdate(owner);
            }
            com.umeng.a.f.a(owner.context, "V4_My_Space_Picture_Delete");
        } else {
            // On any other status, the raw String argument is passed to onError.
            callback.onError(json);
        }
    }

    @Override
    public void onError(String err) {
        // Transport errors pass straight to the caller. The view's listener is not told.
        callback.onError(err);
    }
}
