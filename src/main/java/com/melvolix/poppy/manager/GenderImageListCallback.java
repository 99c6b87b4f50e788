/*
 * Handles the reply to DiscoverManager.loadImage: on code 100 it parses the d array with
 * parseDiscoverImages, overwrites the stored SquareLetter set and gives the list to the listener.
 */
package com.melvolix.poppy.manager;

import java.util.ArrayList;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.model.SquareLetterModel;

class GenderImageListCallback implements ApiRequest.ApiCallback {

    final DiscoverManager manager;
    final ResultCallback listener;

    GenderImageListCallback(DiscoverManager manager, ResultCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(int code, String error, JSONObject json) {
        LogUtils.logDebug("DiscoverManager", "json: " + json);

        if (code == 100) {
            ArrayList<SquareLetter> letters = manager.parseDiscoverImages(json);

            // replace the stored letters with the freshly loaded ones
            SquareLetterModel.deleteAll();
            SquareLetterModel.insertAll(letters);

            // Unlike the filtered loader, an empty list is reported through onError with a fixed
            // message, after the store has already been cleared; a non-100 code forwards the
            // server's error text.
            if (letters.size() > 0) listener.onSuccess(letters);
            else listener.onError("未知错误，请稍候重试！");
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
