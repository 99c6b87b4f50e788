// Stand-in for the Sina Weibo SDK's Oauth2AccessToken, under the obfuscated name the app calls
// (com.sina.weibo.sdk.auth.a_2): parses the values that a sign-in hands to the listener.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class a_2 {

    private String uid;
    private String token;
    private long expiresTime;

    /** parseAccessToken: reads "uid", "access_token" and "expires_in" (seconds from now). */
    public static a_2 a(Bundle values) {
        a_2 accessToken = new a_2();
        if (values != null) {
            accessToken.uid = values.getString("uid");
            accessToken.token = values.getString("access_token");
            String expiresIn = values.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn) && !"0".equals(expiresIn)) {
                accessToken.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
            }
        }
        return accessToken;
    }

    /** isSessionValid */
    public boolean a() {
        return !TextUtils.isEmpty(token) && (expiresTime == 0 || System.currentTimeMillis() < expiresTime);
    }

    /** getUid */
    public String b() {
        return uid;
    }

    /** getToken */
    public String c() {
        return token;
    }

    /** getExpiresTime */
    public long d() {
        return expiresTime;
    }
}
