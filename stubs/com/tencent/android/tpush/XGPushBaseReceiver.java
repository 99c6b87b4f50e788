// Stand-in for XG push (com.tencent.android.tpush.XGPushBaseReceiver), the base of the app's push
// receiver. A push is handed to the app as a broadcast to its package with ACTION_PUSH_MESSAGE and
// the extras "title", "content", "custom_content" (the app's JSON) and optionally "activity" (the
// class name of the activity its notification opens; the app's launcher activity otherwise). The
// opened activity gets the custom content and each of its keys as an extra. The receiver shows
// the notification with the app's builder and reports it through onNotifactionShowedResult.
// ACTION_FEEDBACK carries the register/unregister results.
package com.tencent.android.tpush;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    static final String EXTRA_CLICKED = "com.tencent.android.tpush.clicked";

    private static int nextNotificationId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_FEEDBACK.equals(intent.getAction())) {
            if ("register".equals(intent.getStringExtra("operation"))) {
                // The error code is always 0 in this stub, whereas XG push passes a nonzero code
                // when registering or unregistering fails.
                onRegisterResult(context, 0, new XGPushRegisterResult(intent.getStringExtra("account")));
            } else if ("unregister".equals(intent.getStringExtra("operation"))) {
                onUnregisterResult(context, 0);
            }
        } else if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
            Intent open;
            String activity = intent.getStringExtra("activity");
            if (activity != null) {
                open = new Intent().setComponent(new ComponentName(context, activity));
            } else {
                open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            }
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            open.putExtra(EXTRA_CLICKED, true);
            open.putExtra(EXTRA_CUSTOM_CONTENT, customContent);
            try {
                JSONObject custom = new JSONObject(customContent);
                for (Iterator<String> keys = custom.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    open.putExtra(key, custom.optString(key));
                }
            } catch (JSONException | NullPointerException notJson) {
                // no custom keys
            }
            int id = nextNotificationId++;
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
            PendingIntent pending = PendingIntent.getActivity(context, id, open, flags);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(id, XGPushManager.notificationBuilder.build(context, intent.getStringExtra("title"),
                    intent.getStringExtra("content"), pending));
            onNotifactionShowedResult(context, new XGPushShowedResult(customContent));
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    /**
     * onReceive in this stub never calls this, onDeleteTagResult, onTextMessage or
     * onNotifactionClickedResult, whereas XG push calls them for tag results, pass-through
     * messages and notification clicks.
     */
    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult result);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult result);
}
