/*
 * Handles the server reply to an outside video send. On code 100 it adds the client-generated oid
 * to the response JSON before onSuccess, and otherwise reports onError. Unlike the image variant
 * it shares nothing, and onFinish follows every outcome.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.lib.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class OutsiteVideoCallback implements ApiRequest.ApiCallback {
    final String oid;
    final SendHelper.PublishListener listener;

    OutsiteVideoCallback(String id, SendHelper.PublishListener l){
        oid = id;
        listener = l;
    }
    @Override
    public void onSuccess(int code, String message, JSONObject json) {
        if(code == 100){
            LogUtils.logDebug("ChatSendManager", "json=" + json);
            try {
                // A JSONException here is only printed, and success is still reported.
                json.put("oid", oid);
            } catch (JSONException e) {
                e.printStackTrace();

            }
            listener.onSuccess(json);
        } else {
            listener.onError(message);
        }
        listener.onFinish();
    }

    @Override
    public void onError(String message) {
        listener.onError(message);
        listener.onFinish();
    }
}
