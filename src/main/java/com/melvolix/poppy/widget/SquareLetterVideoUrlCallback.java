/*
 * Applies the reply to a media URL request for a SquareLetterView. Any non-null body, whatever its
 * status, sets the view's luck flower count. When videoPath is non-empty, it becomes the letter's
 * localPath, and the video download starts only if the static longPressActive flag is still set
 * when the reply arrives. A null body and transport errors are only logged, and they leave the
 * view unchanged.
 */
package com.melvolix.poppy.widget;

import android.text.TextUtils;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest.ApiCallback;
import com.melvolix.poppy.lib.LogUtils;

/**
 * Handles the reply that supplies the letter's media URLs and flower count.
 */
class SquareLetterVideoUrlCallback implements ApiCallback {
    final SquareLetterView owner;

    SquareLetterVideoUrlCallback(SquareLetterView owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(int status, String text, JSONObject json) {
        LogUtils.logDebug(SquareLetterView.TAG, "json: " + json + "status=" + status);
        // The status is not checked, so any non-null body is applied.
        if (json != null) {
            String imageUrl = json.optString("imagePath");
            String videoUrl = json.optString("videoPath");
            // optInt yields 0 for a missing key, so the count is reset rather than kept.
            int flower = json.optInt("luck_flower");
            owner.luckFlowerCount = flower;

            LogUtils.logDebug("caka==video", "getVideoUrl==" + "videoUrl==" + videoUrl);
            // A missing videoPath gives an empty string, which leaves the existing localPath
            // unchanged.
            if (!TextUtils.isEmpty(videoUrl)) {
                owner.letter.localPath = videoUrl;
                // Downloads only while the long press is still held.
                if (SquareLetterView.longPressActive) {
                    owner.downloadVideoAsync();
                }
            }
        } else {
            LogUtils.logDebug("caka==video", "getVideoUrl==json==null");
        }
    }

    @Override
    public void onError(String err) {
        LogUtils.logDebug("caka==video", "getVideoUrl==jsonError==" + err);
        LogUtils.logDebug(SquareLetterView.TAG, "jsonError: " + err);
    }
}
