/*
 * Shares text with an image on Weibo through WeiboPlatform, which the constructor builds once from
 * the uid and access token stored under "weibo". An existing instance does not see a token saved
 * after it was built.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.melvolix.poppy.lib.ContextHolder;
import com.melvolix.social.AccessToken;
import com.melvolix.social.SocialPlatform;
import com.melvolix.social.WeiboPlatform;

public class WeiboShareManager extends ContextHolder {
    private WeiboPlatform weiboSender;

    public WeiboShareManager(Context context) {
        super(context);
        AccessToken token = new AccessToken(context, "weibo");
        weiboSender = new WeiboPlatform(context, token.uid, token.accessToken);
    }

    public void shareImage(String text, Bitmap bitmap, SocialPlatform.ShareCallback callback) {
        weiboSender.share(text, bitmap, callback);
    }
}
