/*
 * Share callback for WeiboShareSender: success does nothing, and failure reports a fixed error
 * text to the sender's listener.
 */
package com.melvolix.poppy.manager;

import com.melvolix.social.SocialPlatform;

class WeiboShareCallback implements SocialPlatform.ShareCallback {
    final WeiboShareSender owner;

    WeiboShareCallback(WeiboShareSender sender){
        owner = sender;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure() {
        owner.listener.onError("发送失败");
    }
}
