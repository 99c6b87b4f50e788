// Stand-in for XG push (com.tencent.android.tpush.XGBasicPushNotificationBuilder): the look of the
// notification shown for a push.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

public class XGBasicPushNotificationBuilder {

    private Integer icon;
    private int flags;
    private int defaults;
    private long[] vibrate;
    private Uri sound;

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setDefaults(int defaults) {
        this.defaults = defaults;
    }

    public void setVibrate(long[] vibrate) {
        this.vibrate = vibrate;
    }

    public void setSound(Uri sound) {
        this.sound = sound;
    }

    Notification build(Context context, String title, String content, PendingIntent contentIntent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("xg_push", "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "xg_push");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon != null ? icon : context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(contentIntent)
                .setDefaults(defaults);
        if (vibrate != null) {
            builder.setVibrate(vibrate);
        }
        if (sound != null) {
            builder.setSound(sound);
        }
        Notification notification = builder.build();
        notification.flags |= flags;
        return notification;
    }
}
