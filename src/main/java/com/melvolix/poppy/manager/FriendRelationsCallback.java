/*
 * Handles the reply to getFriendRelations. On error_code 100 the manager's parseContribution
 * flattens the contribution counts and the user's profile into one map for onSuccess. Other codes
 * and transport errors go to onError.
 */
package com.melvolix.poppy.manager;

import java.util.HashMap;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

class FriendRelationsCallback implements ApiRequest.ApiCallback {
    final FriendManager manager;
    final com.melvolix.image.ResultCallback listener;

    FriendRelationsCallback(FriendManager friendManager, ResultCallback resultCallback) {
        manager = friendManager;
        listener = resultCallback;
    }

    @Override
    public void onSuccess(int error_code, String error_desc, JSONObject jsonObject) {
        LogUtils.logDebug("FriendManager", "json: " + jsonObject);
        if (error_code == 100) {
            try {
                // parseContribution expects the "contribute_to_him", "contribute_to_me" and "user"
                // objects. Any exception is printed here, and then no listener method is called.
                HashMap<String, Object> map = manager.parseContribution(jsonObject);
                listener.onSuccess(map);
            } catch (Exception e) {
                e.printStackTrace();
            }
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
