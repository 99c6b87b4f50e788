/*
 * Adapts the Weibo SDK listener c_2 to AuthCallback. a() forwards a cancel, and a(c_2) forwards
 * the error's message. a(Bundle) builds an a_2 from the bundle. When that object's a() returns
 * true, its b(), c() and d() values become the uid, token and expiry of an AccessToken saved under
 * "weibo" before onSucceed. Otherwise onFail gets a fixed message.
 */
package com.melvolix.social;

import android.content.Context;
import android.os.Bundle;

/**
 * 新浪微博登录结果回调监听类
 */
public class WeiboAuthListener implements com.sina.weibo.sdk.auth.c_2 {
    private AuthCallback listener;
    private Context context;

    /**
     * 初始化回调
     */
    public WeiboAuthListener(Context context, AuthCallback listener) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void a() {
        listener.onCancel();
    }

    @Override
    public void a(Bundle savedInstanceState) {
        com.sina.weibo.sdk.auth.a_2 token = com.sina.weibo.sdk.auth.a_2.a(savedInstanceState);
        if (token.a()) {
            String uid = token.b();
            String accessToken = token.c();
            // This value is stored as expiresAt unchanged, with no seconds-from-now conversion.
            long expiresAt = token.d();
            AccessToken wba = new AccessToken(context, "weibo", uid, accessToken, expiresAt);
            wba.save();
            listener.onSucceed(wba);
        }
        else {
            listener.onFail("签名错误");
        }
    }

    @Override
    public void a(com.sina.weibo.sdk.a.c_2 error) {
        listener.onFail(error.getMessage());
    }

}
