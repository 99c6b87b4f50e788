/*
 * After a social binding call succeeds, chooses which friend list to fetch from the token's
 * preference key; a failure only shows a toast.
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;
import com.melvolix.social.AccessToken;

class FriendAddResultCallback implements ResultCallback {

    final FriendAddActivity.SocialAuthCallback callback;
    final AccessToken token;

    FriendAddResultCallback(FriendAddActivity.SocialAuthCallback callback, AccessToken token) {
        this.callback = callback;
        this.token = token;
    }

    @Override
    public void onSuccess(Object data) {
        // Only the exact key "qq" fetches QQ friends; any other key, such as "sina", fetches Weibo
        // friends, and a null key throws NullPointerException.
        if (token.prefKey.equals("qq"))
            callback.activity.fetchQqFriends(token);
        else
            callback.activity.fetchWeiboFriends(token);
    }

    @Override
    public void onError(String errorMessage) {
        callback.activity.showToast(errorMessage);
    }

}
