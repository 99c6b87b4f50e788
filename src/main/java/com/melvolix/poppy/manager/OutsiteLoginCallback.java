/*
 * Completes a third-party login started by UserManager.loginWithThirdParty. On ret 100,
 * handleExistsResponse either fills the profile from the reply or marks it USER_NEW. The caller
 * always gets the profile, so it can check userState to tell a known account from one that still
 * has to be registered.
 */
package com.melvolix.poppy.manager;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

class OutsiteLoginCallback implements ApiRequest.ApiCallback {
    final ResultCallback callback;
    final UserManager manager;

    OutsiteLoginCallback(UserManager userManager, ResultCallback resultCallback) {
        this.manager = userManager;
        this.callback = resultCallback;
    }

    @Override
    public void onSuccess(int ret, String msg, JSONObject json) {
        LogUtils.logDebug("UserManager", "json: " + json);
        if (ret == 100) {
            this.manager.handleExistsResponse(json);
            // loggedIn is raised in both branches of handleExistsResponse, including for a
            // USER_NEW profile.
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
