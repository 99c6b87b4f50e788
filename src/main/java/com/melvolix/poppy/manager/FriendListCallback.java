/*
 * Handles the reply to FriendManager.searchFriends. On error_code 100 each element of the "list"
 * array is parsed into a FriendInfo by the manager, and the resulting list goes to the listener's
 * onSuccess. Other codes and transport errors are passed to onError with their description.
 */
package com.melvolix.poppy.manager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.lib.LogUtils;

class FriendListCallback implements ApiRequest.ApiCallback {
    final FriendManager manager;
    final com.melvolix.image.ResultCallback listener;

    FriendListCallback(FriendManager friendManager, ResultCallback resultCallback) {
        manager = friendManager;
        listener = resultCallback;
    }

    @Override
    public void onSuccess(int error_code, String error_desc, JSONObject jsonObject) {
        LogUtils.logDebug("FriendManager", "json: " + jsonObject);
        if (error_code == 100) {
            JSONArray array = jsonObject.optJSONArray("list");
            ArrayList<FriendInfo> list = manager.parseFriendInfos(array);
            listener.onSuccess(list);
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
