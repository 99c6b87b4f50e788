/*
 * Applies a signature change after the server accepts it. The new text is carried over from
 * UserManager.updateSignature, so the profile is written and saved only on ret 100. The caller is
 * then told with a null result before the profile-update broadcast, and other ret values and
 * transport errors go to the caller's onError.
 */
package com.melvolix.poppy.manager;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

class SignatureCallback implements ApiRequest.ApiCallback {
    final ResultCallback callback;
    final UserManager manager;
    final String signature;

    SignatureCallback(UserManager userManager, String str, ResultCallback resultCallback) {
        this.manager = userManager;
        this.signature = str;
        this.callback = resultCallback;
    }

    @Override
    public void onSuccess(int ret, String msg, JSONObject json) {
        LogUtils.logDebug("UserManager", "json: " + json);
        if (ret == 100) {
            this.manager.profile.signature = this.signature;
            this.manager.profile.save();
            this.callback.onSuccess((Object) null);
            this.manager.notifyProfileUpdated();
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
