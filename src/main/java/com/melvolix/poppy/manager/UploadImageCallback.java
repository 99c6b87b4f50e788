/*
 * Routes the file upload reply to a PublishListener after logging the response JSON: code 100
 * calls onSuccess with it, other codes and request errors call onError, and onFinish is always the
 * last call.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.lib.LogUtils;

import org.json.JSONObject;

final class UploadImageCallback implements ApiRequest.ApiCallback {
    final SendHelper.PublishListener listener;

    UploadImageCallback(SendHelper.PublishListener p){
        listener = p;
    }

    @Override
    public void onSuccess(int code, String message, JSONObject json) {
        LogUtils.logDebug("ChatSendManager", "json:" + json.toString());
        if(code == 100){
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
