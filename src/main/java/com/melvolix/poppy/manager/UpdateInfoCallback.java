/*
 * Copies a profile edit into the local profile once the server accepts it. The values come from
 * the request's own parameters, read back through its cache state, so only keys the caller sent
 * are changed and all other fields keep their values. After ret 100 the profile is saved once, the
 * caller gets a null result, and a profile-update broadcast follows.
 */
package com.melvolix.poppy.manager;

import java.util.HashMap;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

class UpdateInfoCallback implements ApiRequest.ApiCallback {
    final ResultCallback callback;
    final UserManager manager;
    final ApiRequest request;

    UpdateInfoCallback(UserManager userManager, ApiRequest request, ResultCallback resultCallback) {
        this.manager = userManager;
        this.request = request;
        this.callback = resultCallback;
    }

    @Override
    public void onSuccess(int ret, String msg, JSONObject json) {
        LogUtils.logDebug("UserManager", "json: " + json);
        if (ret == 100) {
            HashMap<String, String> info = this.request.getCacheState().getParams();
            // Each key is checked on its own, so a partial edit, such as career alone, leaves the
            // other fields untouched.
            if (info.containsKey("constellation")) {
                LogUtils.logDebug("UpdateInfoCallback", " [save constellation = ] " + info.containsKey("constellation"));
                this.manager.profile.constellation = Integer.parseInt(info.get("constellation"));
            }
            // nickname and gender are applied together: sending nickname without a numeric gender
            // makes parseInt throw NumberFormatException.
            if (info.containsKey("nickname")) {
                this.manager.profile.nickname = info.get("nickname");
                this.manager.profile.gender = Integer.parseInt(info.get("gender"));
            }
            // A username change is stored only when a password was sent alongside it.
            if (info.containsKey("password") && info.containsKey("username")) {
                this.manager.profile.username = info.get("username");
            }
            // Age is derived rather than sent: calculateAge turns the new birth date into whole
            // years, or 0 for an unknown or future date.
            if (info.containsKey("birth_date")) {
                this.manager.profile.birthDate = info.get("birth_date");
                this.manager.profile.age = this.manager.calculateAge(this.manager.profile.birthDate);
            }
            if (info.containsKey("career")) {
                this.manager.profile.career = info.get("career");
            }
            if (info.containsKey("habit")) {
                this.manager.profile.habit = info.get("habit");
            }
            if (info.containsKey("character")) {
                this.manager.profile.character = info.get("character");
            }
            this.manager.profile.save();
            this.callback.onSuccess((Object) null);
            this.manager.notifyProfileUpdated();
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
