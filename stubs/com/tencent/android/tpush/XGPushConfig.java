// Stand-in for XG push (com.tencent.android.tpush.XGPushConfig): the device token is made once for
// this install and kept in the app's shared preferences.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {

    /**
     * The body is empty in this stub; in XG push this switches the SDK's debug logging on or off.
     */
    public static void enableDebug(Context context, boolean debug) {
    }

    public static String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.tencent.android.tpush", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }
}
