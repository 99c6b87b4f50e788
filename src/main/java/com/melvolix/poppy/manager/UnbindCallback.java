/*
 * Finishes removing a linked login from the profile after UserManager.unbindAccount succeeds. The
 * account type chosen at request time decides which profile field is blanked. For Weibo and QQ the
 * stored access token is also removed, under the same key names applyUserInfo saves them with.
 * Each branch saves and broadcasts the change, and the caller then receives a null result
 * whichever type was handled.
 */
package com.melvolix.poppy.manager;

import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.social.AccessToken;

class UnbindCallback implements ApiRequest.ApiCallback {
    final ResultCallback callback;
    final UserManager manager;
    final UserManager.AccountType type;

    UnbindCallback(UserManager userManager, UserManager.AccountType accountType, ResultCallback resultCallback) {
        this.manager = userManager;
        this.type = accountType;
        this.callback = resultCallback;
    }

    @Override
    public void onSuccess(int ret, String msg, JSONObject json) {
        LogUtils.logDebug("UserManager", "json: " + json);
        if (ret == 100) {
            switch (this.type) {
                case SINA_WEIBO:
                    this.manager.profile.sinaWeibo = "";
                    this.manager.profile.save();
                    // The token key here is weibo, not sinaweibo, matching the key applyUserInfo
                    // saves Weibo tokens under.
                    AccessToken.remove(this.manager.context, "weibo");
                    this.manager.notifyProfileUpdated();
                    break;
                case TENCENT_QQ:
                    this.manager.profile.qq = "";
                    this.manager.profile.save();
                    AccessToken.remove(this.manager.context, "qq");
                    this.manager.notifyProfileUpdated();
                    break;
                // A phone unbind has no token to remove; only the profile number is cleared.
                case MOBILE_PHONE:
                    this.manager.profile.phoneNumber = "";
                    this.manager.profile.save();
                    this.manager.notifyProfileUpdated();
                    break;
                default:
                    break;
            }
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
