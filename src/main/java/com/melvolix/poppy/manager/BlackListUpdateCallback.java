/*
 * Handles the reply to adding a user to the black list or removing one from it. On error_code 100
 * it reports success with an empty map and then deletes that kid from the manager's FriendCache. A
 * later loadFriendInfo for that kid therefore goes to the server instead of returning the old
 * cached record. Other codes and transport errors go to the listener's onError.
 */
package com.melvolix.poppy.manager;

import java.util.HashMap;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

class BlackListUpdateCallback implements ApiRequest.ApiCallback {
    final FriendManager manager;
    final com.melvolix.image.ResultCallback listener;
    /**
     * The user the request was about. This callback receives it from updateBlackList because the
     * reply is not read for it.
     */
    final String kid;

    BlackListUpdateCallback(FriendManager friendManager, ResultCallback resultCallback, String kid) {
        manager = friendManager;
        listener = resultCallback;
        this.kid = kid;
    }

    @Override
    public void onSuccess(int error_code, String error_desc, JSONObject jsonObject) {
        LogUtils.logDebug("FriendManager", "json: " + jsonObject);
        if (error_code == 100) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            listener.onSuccess(map);

            manager.cache.deleteByKid(kid);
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
