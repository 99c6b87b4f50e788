/*
 * Turns an API reply into a ResultCallback result. With passthrough 100 and a JSON body, it passes
 * the "username" string of the "user" object, or an empty string when that field is absent.
 * Passthrough 100 without a body yields a fixed error text, any other passthrough passes the
 * server's message to onError, and request errors are logged and passed on.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

import org.json.JSONObject;

class UsernameCallback implements ApiRequest.ApiCallback {
    final UserManager userManager;
    final ResultCallback callback;

    UsernameCallback(UserManager userManager, ResultCallback callback) {
        this.userManager = userManager;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int passthrough, String message, JSONObject json) {
        LogUtils.logDebug("UserManager", "json: " + json);

        if (passthrough == 100) {
            if (json != null) {
                JSONObject userInfo = json.optJSONObject("user");
                String username = userInfo.optString("username", "");
                userInfo.optString("nickname");
                this.callback.onSuccess(username);
            } else {
                callback.onError("数据错误");
            }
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
