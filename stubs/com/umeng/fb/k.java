// Stand-in for Umeng feedback under the obfuscated name the app calls (com.umeng.fb.k, the
// FeedbackAgent of one SDK build). f() opens the feedback screen (ConversationActivity); c(), the
// sync at start, fetches this device's thread (the texts sent and the replies) from the stand-in
// server (http://service.example/umeng/feedback, see com.melvolix.stubserver.UmengApi) on a
// background thread. The device is known by an id kept in the SDK's own shared preferences, where
// the last thread fetched is kept too, for the screen to show.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class k {

    static final String FEEDBACK_URL = "http://service.example/umeng/feedback";

    private final Context context;

    public k(Context context) {
        this.context = context;
    }

    /** startFeedbackActivity */
    public void f() {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }

    /** sync */
    public void c() {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                sync(app, null);
            }
        }, "umeng-fb-sync").start();
    }

    private static synchronized SharedPreferences prefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.umeng.fb", Context.MODE_PRIVATE);
        if (!prefs.contains("device_id")) {
            prefs.edit().putString("device_id", UUID.randomUUID().toString()).commit();
        }
        return prefs;
    }

    /**
     * Sends the text (none when null) for this device and keeps the thread the server answers;
     * false when the server can't be reached. Runs off the main thread.
     */
    static boolean sync(Context context, String text) {
        SharedPreferences prefs = prefs(context);
        try {
            String form = "device_id=" + URLEncoder.encode(prefs.getString("device_id", ""), "UTF-8")
                    + (text == null ? "" : "&content=" + URLEncoder.encode(text, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) new URL(FEEDBACK_URL).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            JSONArray thread = new JSONObject(answer.toString("UTF-8")).getJSONArray("thread");
            prefs.edit().putString("thread", thread.toString()).commit();
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    /** The last thread fetched, oldest first: each {type: "user" or "reply", content}. */
    static JSONArray thread(Context context) {
        try {
            return new JSONArray(prefs(context).getString("thread", "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
