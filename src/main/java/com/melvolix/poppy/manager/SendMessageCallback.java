/*
 * Maps the send-message reply onto a PublishListener: code 100 gives onSuccess with the JSON, any
 * other code or a request error gives onError with the message, and onFinish runs after either.
 */
package com.melvolix.poppy.manager;

import com.melvolix.image.ApiRequest;

import org.json.JSONObject;

final class SendMessageCallback implements ApiRequest.ApiCallback {
    final SendHelper.PublishListener listener;

    SendMessageCallback(SendHelper.PublishListener listener){
        this.listener = listener;
    }

    @Override
    public void onSuccess(int code, String message, JSONObject json) {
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
