// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.Tencent). No QQ client or QQ server is
// involved: login completes at once with an open id made for this install (kept in the app's
// shared preferences) and a new access token; the user-info request answers for the open id set
// on this instance; a share is kept in shared (what QQ would have posted) and answered as
// successful. Every answer reaches the app's listener on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private final String appId;
    private final Context context;
    private String openId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context.getApplicationContext();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        SharedPreferences prefs = context.getSharedPreferences("com.tencent.tauth", Context.MODE_PRIVATE);
        String id = prefs.getString("openid", null);
        if (id == null) {
            id = newId();
            prefs.edit().putString("openid", id).commit();
        }
        openId = id;
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", id);
            response.put("access_token", newId());
            response.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    public void requestAsync(String graphPath, Bundle params, String httpMethod,
                             final IRequestListener listener, final Object state) {
        final JSONObject response = new JSONObject();
        try {
            if ("user/get_simple_userinfo".equals(graphPath)) {
                if (openId == null || openId.length() == 0) {
                    response.put("ret", 100016);
                    response.put("msg", "openid missing");
                } else {
                    response.put("ret", 0);
                    response.put("nickname", "QQ用户" + openId.substring(0, 6));
                    response.put("gender", (openId.hashCode() & 1) == 0 ? "男" : "女");
                    response.put("figureurl_qq_2", "http://qzapp.qlogo.cn/qzapp/" + appId + "/" + openId + "/100");
                }
            } else if ("t/add_pic_t".equals(graphPath)) {
                response.put("ret", 0);
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUnknowException(new UnsupportedOperationException(), state);
                    }
                });
                return;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response, state);
            }
        });
    }

    /** The shares handed to QQ (their parameters), oldest first. */
    public static final java.util.List<Bundle> shared = new java.util.concurrent.CopyOnWriteArrayList<Bundle>();

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        shared.add(new Bundle(params));
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
