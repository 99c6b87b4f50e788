/*
 * Handles the reply to a paged black-list load from FriendManager.loadBlackList. When error_code
 * is 100, FriendManager.parseFriendPage turns the JSON into a list whose first map holds only
 * "nextPage", and that list goes to the listener's onSuccess. Any other code, and any transport
 * error, reaches the listener's onError with the given description.
 */
package com.melvolix.poppy.manager;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

class BlackListLoadCallback implements ApiRequest.ApiCallback {
    final FriendManager manager;
    final com.melvolix.image.ResultCallback listener;

    BlackListLoadCallback(FriendManager friendManager, ResultCallback resultCallback) {
        manager = friendManager;
        listener = resultCallback;
    }

    @Override
    public void onSuccess(int error_code, String error_desc, JSONObject jsonObject) {
        LogUtils.logDebug("FriendManager", "json: " + jsonObject);
        if (error_code == 100) {
            manager.parseFriendPage(jsonObject);
            listener.onSuccess(manager.parseFriendPage(jsonObject));
        } else {
            listener.onError(error_desc);
        }
    }

    @Override
    public void onError(String error) {
        LogUtils.logDebug("FriendManager", "error: " + error);

        listener.onError(error);
    }
}
