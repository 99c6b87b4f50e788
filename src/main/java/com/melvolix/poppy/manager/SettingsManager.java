/*
 * Debounces settings changes and uploads them. scheduleSave restarts a three-second SaveTimer on
 * every call, so a burst of changes sends one request. When the timer finishes, saveToServer
 * writes AppSettings locally and posts either the notification flags or the privacy flags, chosen
 * by the type given at construction. A successful reply broadcasts the update action.
 */
package com.melvolix.poppy.manager;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.AppSettings;

public class SettingsManager {

    private Context context;

    public enum SettingsType {
        SETTINGS_NOTIFCATION,
        SETTINGS_PRICACY
    }

    private SettingsType settingsType;

    /**
     * Package-visible so SaveTimer can clear it after firing.
     */
    CountDownTimer saveTimer;

    public SettingsManager(Context context, SettingsType type) {
        this.context = context;
        this.settingsType = type;
    }

    public void sendUpdateBroadcast() {
        Intent intent = new Intent("com.melvolix.poppy.UPDATE_SETTING_ACTION");
        this.context.sendBroadcast(intent);
    }

    public void scheduleSave() {
        LogUtils.logDebug("SettingsManager", "start save settings");
        // Cancelling the pending timer restarts the 3 s wait; e.g. changes at 0 s and 2 s lead to
        // one upload at about 5 s.
        if (saveTimer != null) {
            saveTimer.cancel();
        }

        saveTimer = new SaveTimer(this, 3000, 3000);
        saveTimer.start();
    }

    public void saveToServer() {
        LogUtils.logDebug("SettingsManager", "save settings to server");
        AppSettings settings = AppSettings.getInstance(this.context);

        settings.saveSettings();

        ApiRequest request = ApiRequest.create(
                this.context,
                "https://api.example/api/appsecure/user_settings.php",
                true
        );

        switch (this.settingsType) {
            case SETTINGS_NOTIFCATION:
                // Seven 1/0 flags followed by the mode value, joined by '|'; with all flags on and
                // a mode value of 2 it sends "1|1|1|1|1|1|1|2". The position of each flag carries
                // its meaning.
                request.addParam("notify",
                        (settings.openNotification ? "1" : "0") + "|" +
                        (settings.sound ? "1" : "0") + "|" +
                        (settings.vibrate ? "1" : "0") + "|" +
                        (settings.newMessageNotification ? "1" : "0") + "|" +
                        (settings.newFansNotification ? "1" : "0") + "|" +
                        (settings.starActionNotification ? "1" : "0") + "|" +
                        (settings.nonWifiAutoDownload ? "1" : "0") + "|" +
                        (settings.getMode().value)
                );
                break;
            case SETTINGS_PRICACY:
                // Six 1/0 privacy flags joined by '|'; e.g. with only the phone flag off it sends
                // "1|0|1|1|1|1".
                request.addParam("privacy",
                        (settings.nicknameAvailable ? "1" : "0") + "|" +
                        (settings.phoneAvailable ? "1" : "0") + "|" +
                        (settings.imageAvailable ? "1" : "0") + "|" +
                        (settings.positionAvailable ? "1" : "0") + "|" +
                        (settings.messageFollowOnly ? "1" : "0") + "|" +
                        (settings.discussionAvailable ? "1" : "0")
                );
                break;
        }

        request.requestString(new SaveSettingsCallback(this));
    }
}
