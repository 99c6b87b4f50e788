/*
 * Handles the answer to binding a Weibo account. On status 100 it returns the token to the caller,
 * may post a promotional message with a random text and a fixed image, and then tells UserManager
 * the profile changed. On any other status, or on error, the saved token is removed so a failed
 * bind leaves nothing stored.
 */
package com.melvolix.poppy.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.social.AccessToken;
import com.melvolix.social.WeiboPlatform;

import org.json.JSONObject;

/**
 * Handles binding a Weibo token. Success hands the AccessToken back to the caller. A failed status
 * or an error removes the token from preferences under its prefKey.
 */
class BindThirdPartyCallback implements ApiRequest.ApiCallback {
    final UserManager userManager;
    final ResultCallback callback;
    final AccessToken shareInfo;

    BindThirdPartyCallback(UserManager userManager, ResultCallback callback, AccessToken shareInfo) {
        this.userManager = userManager;
        this.callback = callback;
        this.shareInfo = shareInfo;
    }

    @Override
    public void onSuccess(int passthrough, String message, JSONObject json) {
        LogUtils.logDebug("UserManager", "json: " + json);

        if (passthrough == 100) {
            // The caller is told first, so the promotional post below neither delays nor changes
            // that result.
            this.callback.onSuccess(this.shareInfo);
            String shareText = com.umeng.a.f.c(userManager.context, "isWeiboAuthPublishPromotion");
            // The post is sent only when the c() value is exactly "1".
            if (!TextUtils.isEmpty(shareText) && "1".equals(shareText)) {

                // The array must not be empty, or the modulo below divides by zero.
                String[] weiboshare_array = this.userManager.context.getResources().getStringArray(R.array.weibo_register_send_content);
                // For example, random 0.4567 gives 456, and with 5 entries that picks index 1.
                int position = (int) (Math.random() * 1000) % weiboshare_array.length;
                // shareText first held the switch value and now holds the chosen post text.
                shareText = weiboshare_array[position];
                // The post uses the just-bound uid and token, so it goes out from the user's own
                // account.
                WeiboPlatform weiboPlatform = new WeiboPlatform(this.userManager.context, this.shareInfo.uid, this.shareInfo.accessToken);
                Bitmap bitmap = BitmapFactory.decodeResource(userManager.context.getResources(), R.drawable.img_app_weibo_auth_publish);
                // The post's outcome is dropped by EmptyShareListener.
                weiboPlatform.share(shareText, bitmap, new EmptyShareListener(this));
            }
            // Runs whether or not the post was made, after the caller already has the token.
            userManager.notifyProfileUpdated();
        } else {
            callback.onError(message);
            // The caller is told before the token is removed.
            AccessToken.remove(userManager.context, this.shareInfo.prefKey);
        }
    }

    @Override
    public void onError(String message) {
        LogUtils.logDebug("UserManager", "error: " + message);
        callback.onError(message);
        // A transport error also drops the saved token, as a rejected bind does.
        AccessToken.remove(userManager.context, this.shareInfo.prefKey);
    }
}
