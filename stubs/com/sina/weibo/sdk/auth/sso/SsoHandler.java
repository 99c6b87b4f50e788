// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler). No Weibo client or
// server is involved: authorizing completes at once, on the main thread, through the app's
// listener with a uid made for this install (kept in the app's shared preferences) and a new
// access token. The app calls it under both the real and the obfuscated method names.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.c_2;

import java.util.UUID;

public class SsoHandler {

    private final Activity activity;

    /**
     * The WeiboAuth or AuthInfo argument is ignored in both constructors, unlike the Weibo SDK,
     * where it supplies the app key, redirect url and scope for the sign-in; authorize also
     * ignores its packageName.
     */
    public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
        this.activity = activity;
    }

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
    }

    public void authorize(final c_2 listener, String packageName) {
        SharedPreferences prefs = activity.getSharedPreferences("com.sina.weibo.sdk", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            // A numeric uid of ten digits, as Weibo's are.
            uid = Long.toString(1000000000L + (UUID.randomUUID().getMostSignificantBits() >>> 1) % 9000000000L);
            prefs.edit().putString("uid", uid).commit();
        }
        final Bundle values = new Bundle();
        values.putString("uid", uid);
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "7776000");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(values);
            }
        });
    }

    /** Nothing is started in another activity, so there is no result to take in. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /** authorize */
    public void a(c_2 listener, String packageName) {
        authorize(listener, packageName);
    }

    /** authorizeCallBack */
    public void a(int requestCode, int resultCode, Intent data) {
        authorizeCallBack(requestCode, resultCode, data);
    }
}
