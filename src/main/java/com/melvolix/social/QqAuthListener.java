/*
 * Adapts the QQ SDK login listener to AuthCallback. A completed login's openid, access_token and
 * expires_in become an AccessToken under key "qq", which is saved and then passed to onSucceed. A
 * cancel is forwarded as is, and an error is forwarded with its message.
 */
package com.melvolix.social;

import android.content.Context;

import com.melvolix.poppy.lib.LogUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QqAuthListener implements IUiListener {
    private AuthCallback listener;
    private Context context;

    public QqAuthListener(Context context, AuthCallback listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onCancel() {
        listener.onCancel();
    }

    @Override
    public void onComplete(JSONObject response) {
        LogUtils.logDebug("tencent", "openid: " + response.optString("openid"));
        String uid = response.optString("openid");
        String accessToken = response.optString("access_token");
        // AccessToken parses this as seconds from now, so an empty value makes its constructor
        // throw NumberFormatException.
        String expiresIn = response.optString("expires_in");
        AccessToken token = new AccessToken(context, "qq", uid, accessToken, expiresIn);
        // Saving first means the entry already exists when onSucceed runs.
        token.save();
        listener.onSucceed(token);
    }

    @Override
    public void onError(UiError error) {
        listener.onFail(error.errorMessage);
    }

}
