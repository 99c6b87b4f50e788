/*
 * Handles the reply to UserManager.bindPhone, which uses one endpoint for two steps, chosen by
 * whether an auth code was given. On ret 100 the phone number is stored in the profile only for
 * the binding step; the code-request step just reports success. Failures pass the server message
 * or transport error to the caller.
 */
package com.melvolix.poppy.manager;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

class BindPhoneCallback implements ApiRequest.ApiCallback {
    final String authCode;
    final ResultCallback callback;
    final UserManager manager;
    final String phone;

    BindPhoneCallback(UserManager userManager, String str, String str2, ResultCallback resultCallback) {
        this.manager = userManager;
        this.authCode = str;
        this.phone = str2;
        this.callback = resultCallback;
    }

    @Override
    public void onSuccess(int ret, String msg, JSONObject json) {
        LogUtils.logDebug("UserManager", "json: " + json);
        if (ret == 100) {
            // A null authCode means the request only asked for a code (type authcode), so nothing
            // is bound yet and the profile stays as it was.
            if (this.authCode != null) {
                this.manager.profile.phoneNumber = this.phone;
                this.manager.profile.save();
                this.manager.notifyProfileUpdated();
            }
            this.callback.onSuccess((Object) null);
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
