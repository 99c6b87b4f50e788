/*
 * Handles the reply to loadFriendInfo's server request. On error_code 100 the "user" object is
 * parsed into a FriendInfo, saved to the manager's FriendCache and passed to onSuccess. This is
 * the path that fills the cache that later cache-first lookups read.
 */
package com.melvolix.poppy.manager;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.lib.LogUtils;

class UserInfoCallback implements ApiRequest.ApiCallback {
    final FriendManager manager;
    final com.melvolix.image.ResultCallback listener;

    UserInfoCallback(FriendManager friendManager, ResultCallback resultCallback) {
        manager = friendManager;
        listener = resultCallback;
    }

    @Override
    public void onSuccess(int error_code, String error_desc, JSONObject jsonObject) {
        LogUtils.logDebug("FriendManager", "json: " + jsonObject);
        if (error_code == 100) {
            try {
                JSONObject userObj = jsonObject.optJSONObject("user");

                FriendInfo friendInformation = manager.parseFriendInfo(userObj);

                // The record is saved before the listener runs, so a lookup made from inside the
                // listener already finds it.
                manager.cache.save(friendInformation);

                listener.onSuccess(friendInformation);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while parsing or saving sends the listener this fixed message
                // instead of the exception's text.
                listener.onError("未知异常");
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
