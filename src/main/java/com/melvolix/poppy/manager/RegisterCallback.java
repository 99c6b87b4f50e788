/*
 * Finishes account registration by building the local profile mostly from what was sent rather
 * than from the reply. On ret 100 it reads the request's own parameters back from its cache state,
 * takes only kid from the server JSON, and resets the remaining fields to starting values before
 * saving and raising loggedIn. The caller gets a null result, and no profile-update broadcast is
 * sent here.
 */
package com.melvolix.poppy.manager;

import java.util.HashMap;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.UserInfo;

class RegisterCallback implements ApiRequest.ApiCallback {
    final ResultCallback callback;
    final UserManager manager;
    final ApiRequest request;

    RegisterCallback(UserManager userManager, ApiRequest request2, ResultCallback resultCallback) {
        this.manager = userManager;
        this.request = request2;
        this.callback = resultCallback;
    }

    @Override
    public void onSuccess(int ret, String msg, JSONObject json) {
        LogUtils.logDebug("UserManager", "json: " + json);
        if (ret == 100) {
            // These are the parameters UserManager.register added, including the caller's map, so
            // gender and constellation must be present as numeric strings or parseInt throws
            // NumberFormatException.
            HashMap<String, String> info = this.request.getCacheState().getParams();
            this.manager.profile.nickname = info.get("nickname");
            this.manager.profile.gender = Integer.parseInt(info.get("gender"));
            this.manager.profile.constellation = Integer.parseInt(info.get("constellation"));
            this.manager.profile.username = info.get("username");
            this.manager.profile.avatar = "";
            this.manager.profile.kid = json.optString("kid");
            this.manager.profile.spaceCoverUrl = "";
            // A new account starts with silver charm type, level 0, 0 points and 500 points to the
            // next level, with empty avatar, cover and signature.
            this.manager.profile.charmType = "silver";
            this.manager.profile.charmLevel = 0;
            this.manager.profile.charmPoint = 0;
            this.manager.profile.charmNextLevelPoint = 500;
            this.manager.profile.signature = "";
            this.manager.profile.userState = UserInfo.UserState.USER_OK;
            this.manager.profile.save();
            UserManager.loggedIn = true;
            this.callback.onSuccess((Object) null);
            return;
        }
        this.callback.onError(msg);
    }

    @Override
    public void onError(String error) {
        LogUtils.logDebug("UserManager", "error: " + error);
        this.callback.onError(error);
    }
}
