// Stand-in for XG push (com.tencent.android.tpush.XGPushManager). There is no push server here:
// registering always succeeds with this install's token, and the result reaches the app's
// receiver (declared for ACTION_FEEDBACK) as XG would deliver it. A push is handed to the app's
// receiver as described in XGPushBaseReceiver; opening its notification starts an activity whose
// intent carries the push, which onActivityStarted gives back once.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class XGPushManager {

    static XGBasicPushNotificationBuilder notificationBuilder = new XGBasicPushNotificationBuilder();

    public static void registerPush(Context context, String account) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra("operation", "register");
        intent.putExtra("account", account);
        // The token is made now if this install has none yet.
        XGPushConfig.getToken(context);
        context.sendBroadcast(intent);
    }

    public static void unregisterPush(Context context) {
        Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra("operation", "unregister");
        context.sendBroadcast(intent);
    }

    /** The app installs a single builder; it is used for every push whatever its id. */
    public static void setPushNotificationBuilder(Context context, int builderId,
                                                  XGBasicPushNotificationBuilder builder) {
        notificationBuilder = builder;
    }

    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(XGPushBaseReceiver.EXTRA_CLICKED)) {
            return null;
        }
        String customContent = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT);
        intent.removeExtra(XGPushBaseReceiver.EXTRA_CLICKED);
        return new XGPushClickedResult(customContent);
    }

    public static void onActivityStoped(Activity activity) {
    }
}
