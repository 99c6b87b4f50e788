/*
 * Handles the answer to registering through an outside account. Like the profile setup handler, it
 * rebuilds the profile from the params sent with the request, here including username. It then
 * saves the profile and raises the static loggedIn flag before the caller is told.
 */
package com.melvolix.poppy.manager;

import java.util.HashMap;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.UserInfo;

import org.json.JSONObject;

/**
 * Status 100 fills the profile from the request params and the kid from the answer, and marks
 * the user complete. signature is left as it was.
 */
class OutsiteRegisterCallback implements ApiRequest.ApiCallback {
    final UserManager userManager;
    final ApiRequest client;
    final ResultCallback callback;

    OutsiteRegisterCallback(UserManager userManager, ApiRequest apiclient, ResultCallback callback) {
        this.userManager = userManager;
        this.client = apiclient;
        this.callback = callback;
    }

    @Override
    public void onSuccess(int passthrough, String message, JSONObject json) {
        LogUtils.logDebug("UserManager", "json: " + json);

        if (passthrough == 100) {
            // client must be the request that was sent, because its cached params are the only
            // source of these values.
            HashMap<String, String> params = client.getCacheInfo().getParams();

            // If either parseInt below throws, save, loggedIn and the callback are all skipped,
            // with nickname already changed in memory.
            userManager.profile.nickname = params.get("nickname");
            // gender and constellation must parse as integers, or parseInt throws.
            userManager.profile.gender = Integer.parseInt(params.get("gender"));
            userManager.profile.constellation = Integer.parseInt(params.get("constellation"));
            userManager.profile.username = params.get("username");
            userManager.profile.avatar = "";
            // optString gives an empty kid when the answer has none.
            userManager.profile.kid = json.optString("kid");
            userManager.profile.userState = UserInfo.UserState.USER_OK;

            // Charm starts at silver, level 0, with 0 points and 500 points to the next level.
            userManager.profile.spaceCoverUrl = "";
            userManager.profile.charmType = "silver";
            userManager.profile.charmLevel = 0;
            userManager.profile.charmPoint = 0;
            userManager.profile.charmNextLevelPoint = 500;

            // Persisted before loggedIn flips and before the caller hears of success.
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
