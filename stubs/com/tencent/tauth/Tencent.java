// Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.Tencent). No QQ client or real QQ
// server is involved: login completes at once with an open id made for this install (kept in the
// app's shared preferences) and a new access token; the user-info request answers for the open id
// set on this instance, with an avatar address that the stand-in server (graph.qq.com) serves; a
// post with a picture (t/add_pic_t) goes with the open id and token set on this instance to
// graph.qq.com, which the hosts file maps to the stand-in server, and is answered with what that
// answers; a share is kept in shared (what QQ would have posted) and answered as successful.
// Every answer reaches the app's listener on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.open.HttpStatusException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {

    private final String appId;
    private final Context context;
    private String openId;
    private String accessToken;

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

    /**
     * expiresIn is ignored in this stub, whereas the QQ SDK keeps the expiry time together with
     * the token.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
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
                    response.put("figureurl_qq_2", "http://graph.qq.com/qzapp/" + appId + "/" + openId + "/100");
                }
            } else if ("t/add_pic_t".equals(graphPath)) {
                final Bundle sent = new Bundle(params);
                new Thread(() -> send(graphPath, sent, listener, state)).start();
                return;
            } else {
                // In this stub any other graph path gets onUnknowException with an
                // UnsupportedOperationException and nothing is sent, whereas the QQ SDK sends any
                // graph path to the server.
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

    /** Posts to graph.qq.com and hands its answer, or what went wrong, to the listener. */
    private void send(String graphPath, Bundle params, IRequestListener listener, Object state) {
        try {
            JSONObject response = new JSONObject(graphPost(graphPath, params));
            post(() -> listener.onComplete(response, state));
        } catch (HttpStatusException e) {
            post(() -> listener.onHttpStatusException(e, state));
        } catch (IOException e) {
            post(() -> listener.onIOException(e, state));
        } catch (JSONException e) {
            post(() -> listener.onJSONException(e, state));
        }
    }

    /** The parameters with this instance's app id, open id and token as a form (byte arrays as JPEG files). */
    private String graphPost(String graphPath, Bundle params) throws IOException, HttpStatusException {
        params.putString("oauth_consumer_key", appId);
        params.putString("access_token", accessToken);
        params.putString("openid", openId);
        String boundary = newId();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            boolean file = value instanceof byte[];
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\""
                    + (file ? "; filename=\"" + key + ".jpg\"\r\nContent-Type: image/jpeg" : "") + "\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            body.write(file ? (byte[]) value : String.valueOf(value).getBytes(StandardCharsets.UTF_8));
            body.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection connection = (HttpURLConnection) new URL("https://graph.qq.com/" + graphPath).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toByteArray());
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new HttpStatusException();
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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
