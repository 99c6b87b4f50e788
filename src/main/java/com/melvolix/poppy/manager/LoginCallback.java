/*
 * Completes a username and password login. On ret 100, applyUserInfo copies the reply into the
 * shared profile, the static loggedIn flag is raised, and the filled profile is passed to the
 * caller; any other ret or a transport error goes to the caller's onError.
 */
package com.melvolix.poppy.manager;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

class LoginCallback implements ApiRequest.ApiCallback {
    final ResultCallback callback;
    final UserManager manager;

    LoginCallback(UserManager userManager, ResultCallback resultCallback) {
        this.manager = userManager;
        this.callback = resultCallback;
    }

    @Override
    public void onSuccess(int ret, String msg, JSONObject data) {
        LogUtils.logDebug("UserManager", "json: " + data);
        if (ret == 100) {
            // This must run before onSuccess so that the caller receives an already filled
            // profile.
            this.manager.applyUserInfo(data);
            UserManager.loggedIn = true;
            this.callback.onSuccess(this.manager.profile);
            return;
        }
        this.callback.onError(msg);
    }

    @Override
    public void onError(String error) {
        LogUtils.logDebug("UserManager", "error: " + error);
        this.callback.onError(error);
    }
}
