/*
 * Forwards the outcome of a request made by DiscoverManager.sendBadReceipt to an optional
 * ResultCallback: the raw JSON on code 100, the server's error text otherwise.
 */
package com.melvolix.poppy.manager;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

class BadReceiptCallback implements ApiRequest.ApiCallback {
    final ResultCallback listener;
    final  DiscoverManager manager;

    BadReceiptCallback(DiscoverManager manager, ResultCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(int code, String error, JSONObject json) {

        // Code 100 is the only success value and every other code is reported as an error; each
        // call checks the listener first, so a null listener receives nothing.
        if (code == 100) {
            if (listener != null) {
                listener.onSuccess(json);
            }
        } else if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void onError(String error) {
        LogUtils.logDebug("DiscoverManager", "error: " + error);
        if (listener != null) {
            listener.onError(error);
        }
    }
}
