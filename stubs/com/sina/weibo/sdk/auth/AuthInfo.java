// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.AuthInfo, the newer name of WeiboAuth).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    /**
     * The arguments are dropped in this stub, whereas the Weibo SDK's AuthInfo keeps the app key,
     * redirect url and scope for the sign-in.
     */
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
