/*
 * Handles the answer to the profile setup request. It does not read the profile back from the
 * response; it reuses the params the request was sent with, taken from client's cache info, so
 * client must be the request that was sent. The fields are written into UserManager's shared
 * profile, which is then saved. The static loggedIn flag is raised before callback is told.
 */
package com.melvolix.poppy.manager;

import java.util.HashMap;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.UserInfo;

import org.json.JSONObject;

/**
 * Completes profile setup. Status 100 fills the profile from the request's own params, plus the
 * kid from the response; any other status fails with the server message.
 */
class AccountUpgradeCallback implements ApiRequest.ApiCallback {
    final UserManager userManager;
    final ApiRequest client;
    final ResultCallback callback;

    AccountUpgradeCallback(UserManager userManager, ApiRequest apiclient, ResultCallback callback) {
        this.userManager = userManager;
        this.client = apiclient;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int passthrough, String message, JSONObject json) {
        LogUtils.logDebug("UserManager", "json: " + json);

        // A request that reached the server but returned a status other than 100 is reported
        // through the same onError as a transport failure.
        if (passthrough == 100) {
            HashMap<String, String> params = client.getCacheInfo().getParams();

            // A nickname missing from params is stored as null.
            userManager.profile.nickname = params.get("nickname");
            // gender and constellation must be numeric strings, or parseInt throws.
            userManager.profile.gender = Integer.parseInt(params.get("gender"));
            userManager.profile.constellation = Integer.parseInt(params.get("constellation"));
            // The avatar is set empty rather than read from params.
            userManager.profile.avatar = "";
            // optString gives an empty kid, rather than throwing, when the response has none.
            userManager.profile.kid = json.optString("kid");

            // Charm fields start over at silver, level 0, 0 points, with 500 points to the next
            // level.
            userManager.profile.userState = UserInfo.UserState.USER_OK;
            userManager.profile.spaceCoverUrl = "";
            userManager.profile.charmType = "silver";
            userManager.profile.charmLevel = 0;
            userManager.profile.charmPoint = 0;
            userManager.profile.charmNextLevelPoint = 500;
            userManager.profile.signature = "";

            // Saved before loggedIn is set and the caller is told, so listeners read the stored
            // profile.
            userManager.profile.save();
            UserManager.loggedIn = true;
            // null is passed because success carries no data.
            callback.onSuccess(null);
        } else {
            callback.onError(message);
        }
    }

    @Override
    public void onError(String message) {
        LogUtils.logDebug("UserManager", "error: " + message);
        callback.onError(message);
    }
}
