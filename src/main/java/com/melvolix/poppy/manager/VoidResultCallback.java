/*
 * Maps an API reply to a plain outcome. Passthrough 100 gives onSuccess(null) whatever the JSON
 * holds, and any other passthrough or a request error reaches onError with its message.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

import org.json.JSONObject;

class VoidResultCallback implements ApiRequest.ApiCallback {
    final UserManager userManager;
    final ResultCallback callback;

    VoidResultCallback(UserManager userManager, ResultCallback callback) {
        this.userManager = userManager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int passthrough, String message, JSONObject json) {
        LogUtils.logDebug("UserManager", "json: " + json);

        if (passthrough == 100) {
            this.callback.onSuccess(null);
        } else {
            callback.onError(message);
        }
    }

    @Override
    public void onError(String message) {
        LogUtils.logDebug("UserManager", "error: " + message);
        callback.onError(message);
    }
}
