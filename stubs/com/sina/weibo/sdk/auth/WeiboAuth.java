// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.WeiboAuth): the app's key, redirect
// url and scope, which no Weibo server ever sees here.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
    }
}
