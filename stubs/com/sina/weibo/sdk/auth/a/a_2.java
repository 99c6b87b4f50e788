// Stand-in for the Sina Weibo SDK's SsoHandler, under the obfuscated name the app calls
// (com.sina.weibo.sdk.auth.a.a_2).
package com.sina.weibo.sdk.auth.a;

import android.app.Activity;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

public class a_2 extends SsoHandler {

    public a_2(Activity activity, WeiboAuth weiboAuth) {
        super(activity, weiboAuth);
    }
}
