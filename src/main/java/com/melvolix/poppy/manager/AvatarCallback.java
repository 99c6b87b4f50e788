/*
 * Handles the server reply to an avatar upload started by UserManager.uploadAvatar. Only ret 100
 * counts as success. In that case the returned url becomes the profile avatar and is saved, the
 * image cache for that URL is cleared, and the caller gets a null result before a profile-update
 * broadcast. Any other ret, or a transport error, reaches the caller's onError unchanged.
 */
package com.melvolix.poppy.manager;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ImageLoader;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;

class AvatarCallback implements ApiRequest.ApiCallback {
    final ResultCallback callback;
    final UserManager manager;

    AvatarCallback(UserManager userManager, ResultCallback resultCallback) {
        this.manager = userManager;
        this.callback = resultCallback;
    }

    @Override
    public void onSuccess(int ret, String msg, JSONObject json) {
        LogUtils.logDebug("UserManager", "json: " + json);
        if (ret == 100) {
            this.manager.profile.avatar = json.optString("url");
            this.manager.profile.save();
            // Clearing the cache entry for the new URL makes the next load fetch the image again
            // instead of reusing a copy already held.
            ImageLoader.getInstance().clearCache(this.manager.context, ScreenUtils.getImageUrl(this.manager.profile.avatar));
            ImageLoader.getInstance().clearCache(this.manager.context, ScreenUtils.getImageUrl(this.manager.profile.avatar));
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
