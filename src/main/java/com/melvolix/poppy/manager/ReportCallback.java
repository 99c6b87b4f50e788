/*
 * Handles the reply to reportUser. On error_code 100 the listener's onSuccess is called with null,
 * and then the reported kid is deleted from the manager's FriendCache. Any other code passes the
 * server's description to onError, as does a transport error.
 */
package com.melvolix.poppy.manager;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

class ReportCallback implements ApiRequest.ApiCallback {
    final FriendManager manager;
    final com.melvolix.image.ResultCallback listener;
    final String kid;

    ReportCallback(FriendManager friendManager, ResultCallback resultCallback, String kid) {
        manager = friendManager;
        listener = resultCallback;
        this.kid = kid;
    }

    @Override
    public void onSuccess(int error_code, String error_desc, JSONObject jsonObject) {
        LogUtils.logDebug("FriendManager", "json: " + jsonObject);
        if (error_code == 100) {
            // The cast selects the Object overload of onSuccess for the null value.
            listener.onSuccess((Object) null);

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
