/*
 * Handles the reply to DiscoverManager.loadRefreshImages like the real-shoot callback does: parse
 * the list array with parseImageList, read total, and hand both plus the raw JSON to the
 * PhotoListListener.
 */
package com.melvolix.poppy.manager;

import java.util.ArrayList;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.SquareLetter;

class RefreshImagesCallback implements ApiRequest.ApiCallback {

    final SpaceManager.PhotoListListener listener;
    final DiscoverManager manager;

    RefreshImagesCallback(DiscoverManager manager, SpaceManager.PhotoListListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(int statusCode, String error, JSONObject json) {
        LogUtils.logDebug("DiscoverManager", "json: " + json);

        if (statusCode == 100) {
            ArrayList<SquareLetter> letters = manager.parseImageList(json);
            int total = json.optInt("total");
            listener.onPhotoListLoaded(letters, total, json);
        } else {
            listener.onError(error);
        }
    }

    @Override
    public void onError(String error) {
        LogUtils.logDebug("DiscoverManager", "error: " + error);
        listener.onError(error);
    }
}
