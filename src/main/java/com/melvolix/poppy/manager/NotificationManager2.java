/*
 * Singleton around locally stored push notifications. It builds the push notification style from
 * the user's settings, records when the list was last cleared, saves incoming payloads, marks or
 * deletes notifications by catalog, and pages through catalog 103. Counting and querying go to
 * NotificationModel's static methods; this class keeps the context and caches the latest query
 * results in two static lists that the constructor resets.
 */
package com.melvolix.poppy.manager;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ContextHolder;
import com.melvolix.poppy.model.AppSettings;
import com.melvolix.poppy.model.Badge;
import com.melvolix.poppy.model.NotificationModel;
import com.tencent.android.tpush.XGBasicPushNotificationBuilder;

import java.util.ArrayList;
import java.util.List;

public class NotificationManager2 extends ContextHolder {

    /**
     * Created once by getInstance and then kept for the life of the process.
     */
    private static NotificationManager2 instance;
    private static List<NotificationModel> latestNotifications;
    private static List<NotificationModel> notificationsByType;

    /**
     * Private so instances come only from getInstance; it also empties both cached lists.
     */
    private NotificationManager2(Context context) {
        super(context);
        this.context = context;
        latestNotifications = new ArrayList<>();
        notificationsByType = new ArrayList<>();
        new InitThread(this).start();
    }

    public XGBasicPushNotificationBuilder createNotificationBuilder() {
        XGBasicPushNotificationBuilder builder = new XGBasicPushNotificationBuilder();

        builder.setIcon(R.drawable.icon_notification);

        builder.setFlags(Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL);
        builder.setDefaults(Notification.DEFAULT_LIGHTS);

        AppSettings settings = AppSettings.getInstance(context);
        // Vibration needs both the master notification switch and the vibrate switch; the pattern
        // waits 100 ms, then vibrates for 500 ms.
        if (settings.openNotification && settings.vibrate) {
            // 开启震动
            builder.setVibrate(new long[] {100, 500});
        } else {
            // 关闭震动
            builder.setVibrate(null);
        }

        // Sound likewise needs both switches and uses the system's current default notification
        // ringtone; null leaves the notification silent.
        if (settings.openNotification && settings.sound) {
            // 开启声音
            builder.setSound(RingtoneManager.getActualDefaultRingtoneUri(context,RingtoneManager.TYPE_NOTIFICATION));
        } else {
            // 置空为静音
            builder.setSound(null);
        }

        return builder;
    }

    /**
     * The context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static NotificationManager2 getInstance(Context context) {
        if (instance == null)
            instance = new NotificationManager2(context);
        return instance;
    }

    public static int getUnreadCount() {
        return NotificationModel.countUnread();
    }

    public int getCountByType(int catalog) {
        return NotificationModel.countUnreadInCatalog(catalog);
    }

    /**
     * Returns null when no notification is newer than the saved delete time; with no time saved,
     * the default of 0 lets any notification qualify. The badge count comes from countUnread,
     * which takes no time argument, so the delete time does not narrow it.
     */
    public Badge getDeleteInfo(Context context) {
        // Reads through the context argument, while saveDeleteTime writes the same preferences
        // file through the manager's own context.
        SharedPreferences prefs = context.getSharedPreferences("com.melvolix.poppy.MY_NOTIFICATION_DELETE", Context.MODE_PRIVATE);
        long lastDeletedTime = prefs.getLong("delete_time", 0);
        NotificationModel notification = NotificationModel.findLatestAfter(lastDeletedTime);

        Badge badge  = null;

        if (notification != null) {
            badge = new Badge();
            badge.setCount(NotificationModel.countUnread());
            badge.setValue(notification.getTime());
            badge.setLabel(notification.getTitle());
        }
        return badge;
    }

    public void saveDeleteTime(long lastDeletedTime) {
        SharedPreferences prefs = context.getSharedPreferences("com.melvolix.poppy.MY_NOTIFICATION_DELETE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putLong("delete_time", lastDeletedTime);
        // commit writes synchronously, so a following getDeleteInfo sees the new time.
        editor.commit();
    }

    public void saveNotification(String custom) {

        // Builds a new model from the raw payload string and saves it.
        NotificationModel notification = new NotificationModel(context);

        notification.fillFromJson(custom);

        notification.save();
    }

    public void removeNotification(long id) {
        NotificationModel.markAsReadById(this.context, id);
    }

    public NotificationModel findNotificationById(long id) {
        return  NotificationModel.findById(id);
    }



    public boolean markCatalogRead(int catalog) {
        int count = NotificationModel.markCatalogRead(context, catalog);
        // True for any count other than -1 and 0, so a returned count of 0 gives false.
        return count != -1 && count != 0;
    }

    public String getNotificationText102() {
        NotificationModel model = NotificationModel.findLatestByCatalog(102);
        // An empty string when the catalog has no notification; the methods for 101 and 103 below
        // work the same way.
        return model != null ? model.getTitle() : "";
    }

    public String getNotificationText103() {
        NotificationModel model = NotificationModel.findLatestByCatalog(103);
        return model != null ? model.getTitle() : "";
    }

    public String getNotificationText101() {
        NotificationModel model = NotificationModel.findLatestByCatalog(101);
        return model != null ? model.getTitle() : "";
    }

    public List<NotificationModel> getNotificationsByType(int catalog) {

        // Overwrites the shared cached list on every call, including when loadNotifications falls
        // back to this method.
        notificationsByType = NotificationModel.listByCatalog(catalog);

        return notificationsByType;
    }

    /**
     * page acts as an offset into catalog 103, and at most 100 rows are loaded. With 250 in total,
     * page 100 leaves 150, so 100 are requested; page 200 leaves 50, so 50 are requested.
     */
    public List<NotificationModel> loadNotifications(int page) {
        int total = NotificationModel.countCatalog103();
        if (page != 0) {
            if (total - page >= 100) {
                latestNotifications = NotificationModel.listByCatalogPage(103, page, 100);
            } else {
                latestNotifications = NotificationModel.listByCatalogPage(103, page, total - page);
            }
        } else {
            // On the first load, 100 or fewer rows are fetched in full through
            // getNotificationsByType; with more than 100, a page of 100 is requested from offset
            // 0.
            if (total > 100) {
                latestNotifications = NotificationModel.listByCatalogPage(103, 0, 100);
            } else {
                latestNotifications = getNotificationsByType(103);
            }
        }
        return latestNotifications;
    }

    public int deleteByCatalog(int catalog) {
        return NotificationModel.deleteByCatalog(context, catalog);
    }
}
