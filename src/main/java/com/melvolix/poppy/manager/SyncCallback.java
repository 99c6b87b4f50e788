/*
 * Handles the reply to a full user sync. On ret 100, applyUserInfo refreshes the profile, tokens
 * and settings from the JSON, and the raw JSON, not the profile, is handed to the caller. The
 * callback may be null, since syncUser passes none, so every path checks it before calling;
 * without a callback the outcome is only logged.
 */
package com.melvolix.poppy.manager;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

class SyncCallback implements ApiRequest.ApiCallback {
    final ResultCallback callback;
    final UserManager manager;

    SyncCallback(UserManager userManager, ResultCallback resultCallback) {
        this.manager = userManager;
        this.callback = resultCallback;
    }

    @Override
    public void onSuccess(int ret, String msg, JSONObject json) {
        LogUtils.logDebug("UserManager", "json: " + json);
        if (ret == 100) {
            this.manager.applyUserInfo(json);
            if (this.callback != null) {
                this.callback.onSuccess(json);
                return;
            }
            return;
        }
        LogUtils.logDebug("UserManager", "error(101): " + msg);
        if (this.callback != null) {
            this.callback.onError(msg);
        }
    }

    @Override
    public void onError(String error) {
        LogUtils.logDebug("UserManager", "error: " + error);
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }
}
