/*
 * Result callback for the Weibo step of the new-conversation screen. On error it shows the status
 * as a toast. On success it builds a FriendInfo with the nickname 微博 and the kid "*WEIBO".
 */
package com.melvolix.poppy;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.model.FriendInfo;

class WeiboShareCallback implements ResultCallback {
    final ChatNewConversationActivity.WeiboAuthListener owner;

    WeiboShareCallback(ChatNewConversationActivity.WeiboAuthListener owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        FriendInfo friendInfo = new FriendInfo();
        friendInfo.nickname = "微博";
        friendInfo.kid = "*WEIBO";
    }

    @Override
    public void onError(String status) {
        owner.activity.showToast(status);
    }
}
