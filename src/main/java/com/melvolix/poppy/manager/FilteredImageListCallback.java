/*
 * Handles the reply to DiscoverManager.loadFilteredImages: on code 100 it parses the d array with
 * parseDiscoverImages, replaces every stored SquareLetter record with the result and hands the
 * list to the listener.
 */
package com.melvolix.poppy.manager;

import java.util.ArrayList;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.SquareLetter;
import com.melvolix.poppy.model.SquareLetterModel;

class FilteredImageListCallback implements ApiRequest.ApiCallback {

    final DiscoverManager manager;
    final ResultCallback listener;

    FilteredImageListCallback(DiscoverManager manager, ResultCallback listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSuccess(int code, String error, JSONObject json) {
        LogUtils.logDebug("DiscoverManager", "json: " + json);

        if (code == 100) {
            ArrayList<SquareLetter> letters = manager.parseDiscoverImages(json);
            // The store is cleared even when parsing yields nothing, so an empty reply leaves it
            // empty; empty lists and non-100 codes both arrive as onSuccess(null), never as
            // onError.
            SquareLetterModel.deleteAll();
            SquareLetterModel.insertAll(letters);
            if (letters.size() > 0) listener.onSuccess(letters);
            else listener.onSuccess((Object) null);
        } else {
            listener.onSuccess((Object) null);
        }
    }

    @Override
    public void onError(String error) {
        LogUtils.logDebug("DiscoverManager", "error: " + error);
        listener.onError(error);
    }
}
