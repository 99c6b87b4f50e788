/*
 * Handles the reply to a video URL request for one ChatMessageImage. Only a status 100 reply whose
 * data object has a non-empty VideoUrl has an effect: the URL is written onto the image's message,
 * and then the image's download thread starts. Every other reply, and every error, ends the
 * request with nothing more than a log line, or with no log at all.
 */
package com.melvolix.poppy.widget;

import android.text.TextUtils;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.account.message.VideoMessage;
import com.melvolix.poppy.lib.LogUtils;

import org.json.JSONObject;

class ChatImageVideoUrlCallback implements ApiRequest.ApiCallback {

    final ChatMessageImage image;

    ChatImageVideoUrlCallback(ChatMessageImage image) {
        this.image = image;
    }

    @Override
    public void onSuccess(int status, String message, JSONObject json) {
        LogUtils.logDebug("ChatMessageImage", "json: " + json + "status=" + status);

        // A null body is logged and ignored. No download is started.
        if (json == null) {
            LogUtils.logDebug("jdoe==video", "getVideoUrl==json==null");
            return;
        }

        // Only status 100 is acted on. Other statuses are ignored without logging.
        if (status == 100) {
            // A status 100 reply without a data object is dropped here without any log line.
            JSONObject data = json.optJSONObject("data");
            if (data == null) return;

            // optString returns an empty string when the key is missing, so the isEmpty check
            // below covers a missing URL.
            final String videoUrl = data.optString("VideoUrl");
            LogUtils.logDebug("jdoe==video", "getVideoUrl==videoUrl==" + videoUrl);

            if (!TextUtils.isEmpty(videoUrl)) {
                // imageMessage must be a VideoMessage. The URL is stored before the download thread is
                // started.
                VideoMessage vm = (VideoMessage) image.imageMessage;
                vm.setVideoUrl(videoUrl);
                image.startDownloadThread();
            }
        }
    }

    @Override
    public void onError(String errorDetails) {
        // Errors are only logged. Nothing is retried.
        LogUtils.logDebug("jdoe==video", "getVideoUrl==jsonError==" + errorDetails);
        LogUtils.logDebug("ChatMessageImage", "jsonError: " + errorDetails);
    }

}
