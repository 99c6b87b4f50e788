// Stand-in for Umeng analytics under the obfuscated name the app calls (com.umeng.a.f, the
// MobclickAgent of one SDK build): session, event and online-config calls do nothing; no online
// config is served, so every config value is empty.
package com.umeng.a;

import android.content.Context;

import java.util.Map;

public class f {

    /** onPause */
    public static void a(Context context) {
    }

    /** onResume */
    public static void b(Context context) {
    }

    /** updateOnlineConfig */
    public static void c(Context context) {
    }

    /** getConfigParams */
    public static String c(Context context, String key) {
        return "";
    }

    /** onEvent */
    public static void a(Context context, String eventId) {
    }

    public static void a(Context context, String eventId, String label) {
    }

    public static void a(Context context, String eventId, Map<String, String> values) {
    }

    public static void a(Context context, String eventId, int value) {
    }

    /** onEventBegin */
    public static void b(Context context, String eventId) {
    }
}
