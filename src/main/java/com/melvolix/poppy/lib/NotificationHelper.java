/*
 * Builds and posts one status-bar notification from values captured in the constructor. show reads
 * the sound and vibrate settings at call time and registers the channel on Android O and later. It
 * posts under id, so a second show with the same id replaces the first notification. The static
 * cancelNotification clears every notification the app has posted.
 */
package com.melvolix.poppy.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.melvolix.poppy.R;
import com.melvolix.poppy.model.AppSettings;

/**
 * 状态栏通知：点击打开给定的 Intent，声音与振动按用户设置。
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "message";

    private Context context;
    private String ticker;
    private String content;
    private Intent intent;
    private int id;

    public NotificationHelper(Context context, String ticker, String content, Intent intent, int id) {
        // The application context is kept so the helper never holds on to an activity.
        this.context = context.getApplicationContext();
        this.ticker = ticker;
        this.content = content;
        this.intent = intent;
        this.id = id;
    }

    @SuppressWarnings("deprecation")
    public void show() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        AppSettings settings = AppSettings.getInstance(context);
        // Each enabled setting adds its default flag: sound on with vibrate off gives
        // DEFAULT_SOUND alone, and both off gives 0, a silent notification. On O and later the
        // channel's settings take the place of these defaults.
        int defaults = (settings.sound ? Notification.DEFAULT_SOUND : 0)
                | (settings.vibrate ? Notification.DEFAULT_VIBRATE : 0);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an existing id does not create a second one, so this can run
            // on every show.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // id doubles as the request code, so each notification id gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras when the same id is shown again.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.icon_notification)
                .setTicker(ticker)
                .setContentTitle(ticker)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setDefaults(defaults)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    /**
     * 取消本应用的全部通知
     */
    public static void cancelNotification() {
        NotificationManager manager = (NotificationManager) MApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
