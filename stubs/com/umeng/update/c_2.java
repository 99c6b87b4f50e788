// Stand-in for Umeng auto-update under the obfuscated name the app calls (com.umeng.update.c_2,
// the UmengUpdateAgent of one SDK build). A check asks the stand-in server
// (http://service.example/umeng/update, see com.melvolix.stubserver.UmengApi) on a background
// thread for the latest version it holds and compares it with the installed version code: 0 with
// an UpdateResponse when the server's is newer, 1 when not, 3 when the server can't be reached.
// The answer reaches, on the main thread, the listener set at that time (the app sets it just after
// starting the check). The app never asks for updates on Wi-Fi only (b(false)), so 2 is not answered.
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class c_2 {

    static final String UPDATE_URL = "http://service.example/umeng/update";

    /** update */
    public static void a(Context context) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 1;
                UpdateResponse response = null;
                try {
                    JSONObject latest = new JSONObject(read(UPDATE_URL));
                    int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
                    if (latest.getInt("version_code") > installed) {
                        status = 0;
                        response = new UpdateResponse(latest.getString("version"), latest.getString("notes"),
                                latest.getString("url"));
                    }
                } catch (IOException | JSONException | PackageManager.NameNotFoundException e) {
                    status = 3;
                }
                answer(status, response);
            }
        }, "umeng-update").start();
    }

    private static void answer(final int status, final UpdateResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UmengUpdateListener current = UmengUpdateAgent.listener;
                if (current != null) {
                    current.onUpdateReturned(status, response);
                }
            }
        });
    }

    private static String read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /** setUpdateOnlyWifi */
    public static void b(boolean onlyWifi) {
    }

    /** setUpdateAutoPopup */
    public static void c(boolean autoPopup) {
    }

    /** setUpdateListener */
    public static void a(UmengUpdateListener listener) {
        UmengUpdateAgent.setUpdateListener(listener);
    }
}
