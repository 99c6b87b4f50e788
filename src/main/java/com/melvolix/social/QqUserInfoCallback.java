/*
 * Turns the QQ SDK's get_simple_userinfo response into a SocialUser for UserInfoCallback. Each
 * exception callback reports onError without details. A response whose ret is 0 produces the user;
 * so does one with no ret, since optInt defaults to 0. Any other ret value gives onError.
 */
package com.melvolix.social;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.social.SocialPlatform.UserInfoCallback;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

class QqUserInfoCallback implements IRequestListener
{
    final QqPlatform platform;

    final UserInfoCallback callback;

    QqUserInfoCallback(QqPlatform platform, UserInfoCallback callback)
    {
        this.platform = platform;
        this.callback = callback;
    }

    @Override
    public void onUnknowException(Exception exception, Object o) {
        callback.onError();
    }

    @Override
    public void onSocketTimeoutException(SocketTimeoutException e, Object o) {
        callback.onError();
    }

    @Override
    public void onNetworkUnavailableException(NetworkUnavailableException e, Object o) {
        callback.onError();
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object o) {
        callback.onError();
    }

    @Override
    public void onJSONException(JSONException e, Object o) {
        callback.onError();
    }

    @Override
    public void onIOException(IOException e, Object o) {
        callback.onError();
    }

    @Override
    public void onHttpStatusException(HttpStatusException e, Object o) {
        callback.onError();
    }

    @Override
    public void onConnectTimeoutException(ConnectTimeoutException e, Object o) {
        callback.onError();
    }

    @Override
    public void onComplete(JSONObject info, Object o) {
		LogUtils.logDebug("get user info", info.toString());
        int ret = info.optInt("ret");
        if (ret == 0) {
            SocialUser user = new SocialUser();
            // The uid is taken from the platform's openid, not from the response.
            user.uid = platform.openId;
            user.nickname = info.optString("nickname");
            // figureurl_qq_2 serves as the avatar; an absent field gives "".
            user.avatar = info.optString("figureurl_qq_2");
            String gender = info.optString("gender");
            // Only the exact value "男" maps to "1". Anything else, including a missing field, maps
            // to "0", which is the same encoding the Weibo callbacks use.
            if (gender.equals("男")) {
                user.gender = "1";
            } else {
                user.gender = "0";
            }
            callback.onLoaded(user);
        } else {
            callback.onError();
        }
    }
}
