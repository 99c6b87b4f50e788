/*
 * Maps the result of the QQ SDK picture-post request to ShareCallback. onComplete calls onSuccess
 * only when the response's ret field is 0; otherwise it calls onFailure.
 */
package com.melvolix.social;

import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.social.SocialPlatform.ShareCallback;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

class QqShareCallback implements IRequestListener {
    final QqPlatform platform;

    final ShareCallback callback;

    QqShareCallback(QqPlatform platform, ShareCallback callback)
    {
        this.platform = platform;
        this.callback = callback;
    }

    @Override
    public void onUnknowException(Exception exception, Object o) {
        // Each exception callback, whatever its type, ends in the same onFailure with no details.
        // Callers cannot tell a network problem from an HTTP or JSON error.
        callback.onFailure();
    }

    @Override
    public void onSocketTimeoutException(SocketTimeoutException e, Object o) {
        callback.onFailure();
    }

    @Override
    public void onNetworkUnavailableException(NetworkUnavailableException e, Object o) {
        callback.onFailure();
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, Object o) {
        callback.onFailure();
    }

    @Override
    public void onJSONException(JSONException e, Object o) {
        callback.onFailure();
    }

    @Override
    public void onIOException(IOException e, Object o) {
        callback.onFailure();
    }

    @Override
    public void onHttpStatusException(HttpStatusException e, Object o) {
        callback.onFailure();
    }

    @Override
    public void onConnectTimeoutException(ConnectTimeoutException e, Object o) {
        callback.onFailure();
    }

    @Override
    public void onComplete(JSONObject response, Object o) {
        LogUtils.logDebug("add_t", response.toString());
        // optInt returns 0 when ret is absent, so a response without ret counts as a success.
        int errCode = response.optInt("ret");
        if (errCode == 0) {
            //通知成功
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }

}
