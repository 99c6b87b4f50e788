/*
 * Handles the reply to a follow, unfollow or cancelFans request. On error_code 100 it does not
 * report the reply itself. It calls loadFriendInfo for the same kid with the cache skipped, so the
 * listener's onSuccess receives the updated FriendInfo and the cache is refreshed. Other codes and
 * transport errors go to onError.
 */
package com.melvolix.poppy.manager;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

class RelationUpdateCallback implements ApiRequest.ApiCallback {
    final FriendManager manager;
    final String kid;
    final com.melvolix.image.ResultCallback listener;

    RelationUpdateCallback(FriendManager friendManager, String kid, ResultCallback resultCallback) {
        manager = friendManager;
        this.kid = kid;
        listener = resultCallback;
    }

    @Override
    public void onSuccess(int error_code, String error_desc, JSONObject jsonObject) {
        LogUtils.logDebug("FriendManager", "json: " + jsonObject);
        if (error_code == 100) {
            manager.loadFriendInfo(kid, true, listener);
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
