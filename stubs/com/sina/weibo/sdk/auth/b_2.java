// Stand-in for the Sina Weibo SDK's WeiboAuth, under the obfuscated name the app calls
// (com.sina.weibo.sdk.auth.b_2).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class b_2 extends WeiboAuth {

    public b_2(Context context, String appKey, String redirectUrl, String scope) {
        super(context, appKey, redirectUrl, scope);
    }
}
