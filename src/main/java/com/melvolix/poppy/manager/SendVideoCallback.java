/*
 * Same result mapping as the message callback, for video sends: code 100 reaches onSuccess,
 * anything else or a request failure reaches onError, and onFinish always follows. Both paths
 * first log the code, message and body at debug level.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.lib.LogUtils;

import org.json.JSONObject;

final class SendVideoCallback implements ApiRequest.ApiCallback {
    final SendHelper.PublishListener listener;

    SendVideoCallback(SendHelper.PublishListener listen){
        listener = listen;
    }
    @Override
    public void onSuccess(int code, String message, JSONObject json) {
        LogUtils.logDebug("ChatSendManager", "jsonLoaded:" + code + "-----" + message + " ----" + json.toString());
        if(code == 100){
            listener.onSuccess(json);
        } else {
            listener.onError(message);
        }
        listener.onFinish();
    }

    @Override
    public void onError(String message) {
        LogUtils.logDebug("ChatSendManager", "jsonError:-----" + message);
        listener.onError(message);
        listener.onFinish();
    }
}
