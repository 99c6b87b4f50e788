/*
 * Handles the reply to searchUsers. On error_code 100 it parses each object in the "data" array
 * into a FriendInfo and passes the list to onSuccess. A missing or empty "data" array is reported
 * as an error, and other codes and transport errors go to onError.
 */
package com.melvolix.poppy.manager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.lib.LogUtils;

class UserSearchCallback implements ApiRequest.ApiCallback {
    final FriendManager manager;
    final com.melvolix.image.ResultCallback listener;

    UserSearchCallback(FriendManager friendManager, ResultCallback resultCallback) {
        manager = friendManager;
        listener = resultCallback;
    }

    @Override
    public void onSuccess(int error_code, String error_desc, JSONObject jsonObject) {
        LogUtils.logDebug("FriendManager", "json: " + jsonObject);
        if (error_code == 100) {
            JSONArray array = jsonObject.optJSONArray("data");
            // A successful code with no matches still goes to onError, carrying the server's
            // error_desc for that reply. Callers therefore never receive an empty list.
            if (array == null || array.length() <= 0) {
                listener.onError(error_desc);
                return;
            }

            ArrayList<FriendInfo> list = new ArrayList<FriendInfo>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject userObj = null;
                // Elements that are not JSON objects make getJSONObject throw. They are skipped,
                // so the list can be shorter than the array.
                try {
                    userObj = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (userObj != null) {
                    FriendInfo info = manager.parseFriendInfo(userObj);
                    list.add(info);
                }
            }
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
