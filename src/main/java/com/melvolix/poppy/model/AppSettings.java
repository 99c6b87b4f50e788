/*
 * Holds the user preferences as public fields, loaded from the "com.melvolix.poppy.SETTINGS"
 * SharedPreferences when built and written back as a whole by saveSettings. getInstance shares one
 * instance, though the public constructor can make others. The float mode is private so that
 * setMode can push every change into the external WifiSdkApi through applyFloatMode. The mode is
 * stored as its int value and mapped back by modeFromValue. Edits stay in memory until
 * saveSettings runs.
 */
package com.melvolix.poppy.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * User preferences kept in the "com.melvolix.poppy.SETTINGS" file. Fields are loaded on
 * construction and written only by saveSettings.
 */
public class AppSettings
{
    /**
     * Each constant carries the int stored under "wifi_show_type". modeFromValue matches on this
     * value, not on the ordinal, so the numbers must stay distinct and unchanged for saved
     * settings to load back as the same mode.
     */
    public enum FloatMode
    {
        TYPE_CLOSE(0), TYPE_ANYWHERE(1), TYPE_SIDE(2);

        public int value;

        private FloatMode(int v)
        {
            value = v;
        }
    }

    public boolean nicknameAvailable;
    public boolean phoneAvailable;
    public boolean imageAvailable;
    public boolean positionAvailable;
    public boolean discussionAvailable;
    public boolean messageFollowOnly;
    public boolean openNotification;
    public boolean sound;
    public boolean vibrate;
    public boolean newMessageNotification;
    public boolean newFansNotification;
    public boolean starActionNotification;
    public boolean nonWifiAutoDownload;
    public boolean openCamera;
    public boolean speaker;
    public boolean myMsgDestroy;
    public boolean rank;
    /**
     * Set only by activate and never loaded or saved, so it starts false in every new instance.
     */
    public  boolean active = false;
    public final FloatMode defaultMode = FloatMode.TYPE_SIDE;
    private FloatMode mode;
    private Context context;
    private static AppSettings instance;

    /**
     * Creates the instance on the first call and returns it afterwards. Only the Context passed on
     * that first call is kept, and it is used for all later preference and WifiSdkApi calls.
     */
    public static AppSettings getInstance(Context context)
    {
        if(instance == null)
            instance = new AppSettings(context);
        return instance;
    }

    public AppSettings(Context context)
    {
        // loadSettings overwrites this at once, because it resolves the stored value and falls
        // back to defaultMode itself.
        mode = defaultMode;
        this.context = context;
        loadSettings();
    }

    /**
     * Applies the current mode to the SDK without persisting anything.
     */
    public void activate()
    {
        active = true;
        applyFloatMode();
    }

    /**
     * Close only turns the popup off and leaves the SDK float mode as it was. The other two modes
     * turn the popup on and then select the matching SDK float mode.
     */
    public void applyFloatMode(){
        switch(mode){
            case TYPE_ANYWHERE:
                com.garlevel.wifisdk.WifiSdkApi.setPopupOpen(context, true);
                com.garlevel.wifisdk.WifiSdkApi.setFloatMode(context, com.garlevel.wifisdk.FloatMode.Float_AnyWhere);
                break;
            case TYPE_CLOSE:
                com.garlevel.wifisdk.WifiSdkApi.setPopupOpen(context, false);
                break;
            case TYPE_SIDE:
                com.garlevel.wifisdk.WifiSdkApi.setPopupOpen(context, true);
                com.garlevel.wifisdk.WifiSdkApi.setFloatMode(context, com.garlevel.wifisdk.FloatMode.Float_Side);
                break;
            default:
                break;
        }
    }
    
    /**
     * Takes effect in the SDK at once but is not persisted until saveSettings is called.
     */
    public void setMode(FloatMode mode)
    {
        this.mode = mode;
        applyFloatMode();
    }

    public FloatMode getMode()
    {
        return mode;
    }

    /**
     * Each mode maps to a fixed display label. The result stays an empty string only when mode
     * matches no case.
     */
    public String getModeName()
    {
        String name = "";
        switch(mode)
        {
        default:
            break;

        case TYPE_ANYWHERE:
            name = "\u60AC\u6D6E\u6A21\u5F0F";
            break;

        case TYPE_CLOSE:
            name = "\u5173\u95ED";
            break;

        case TYPE_SIDE:
            name = "\u5438\u9644\u6A21\u5F0F";
            break;
        }
        return name;
    }

    private void loadSettings()
    {
        SharedPreferences settings = context.getSharedPreferences("com.melvolix.poppy.SETTINGS", Context.MODE_PRIVATE);
        nicknameAvailable = settings.getBoolean("nickname_available", true);
        phoneAvailable = settings.getBoolean("phone_available", true);
        imageAvailable = settings.getBoolean("image_available", true);
        positionAvailable = settings.getBoolean("position_available", true);
        discussionAvailable = settings.getBoolean("discusstion_available", true);
        messageFollowOnly = settings.getBoolean("message_follow_only", false);
        openNotification = settings.getBoolean("open_notification", true);
        sound = settings.getBoolean("sound", true);
        vibrate = settings.getBoolean("vibrate", true);
        newMessageNotification = settings.getBoolean("new_message_notification", true);
        newFansNotification = settings.getBoolean("new_fans_notification", true);
        starActionNotification = settings.getBoolean("star_action_notification", true);
        nonWifiAutoDownload = settings.getBoolean("non_wifi_auto_download", true);
        openCamera = settings.getBoolean("open_camera", false);
        speaker = settings.getBoolean("is_speaker", false);
        myMsgDestroy = settings.getBoolean("is_my_msg_destroy", true);
        rank = settings.getBoolean("rank", true);
        // The -1 default matches no constant, so a missing key loads as TYPE_SIDE. For example, a
        // stored 0 loads as TYPE_CLOSE and a stored 2 as TYPE_SIDE.
        mode = modeFromValue(settings.getInt("wifi_show_type", -1));
    }

    /**
     * Scans the constants in order. Any unmatched value, such as -1 or 5, returns defaultMode.
     */
    public FloatMode modeFromValue(int v)
    {
        for(FloatMode item : FloatMode.values())
        {
            if(item.value == v)
                return item;
        }

        return defaultMode;
    }

    /**
     * Writes the fields and mode.value under the same key strings that loadSettings reads, so
     * renaming a key in one method requires the same change in the other. commit writes
     * synchronously. active is not saved.
     */
    public void saveSettings()
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.melvolix.poppy.SETTINGS", Context.MODE_PRIVATE).edit();
        editor.putBoolean("nickname_available", nicknameAvailable);
        editor.putBoolean("phone_available", phoneAvailable);
        editor.putBoolean("image_available", imageAvailable);
        editor.putBoolean("position_available", positionAvailable);
        editor.putBoolean("discusstion_available", discussionAvailable);
        editor.putBoolean("message_follow_only", messageFollowOnly);
        editor.putBoolean("open_notification", openNotification);
        editor.putBoolean("sound", sound);
        editor.putBoolean("vibrate", vibrate);
        editor.putBoolean("new_message_notification", newMessageNotification);
        editor.putBoolean("new_fans_notification", newFansNotification);
        editor.putBoolean("star_action_notification", starActionNotification);
        editor.putBoolean("non_wifi_auto_download", nonWifiAutoDownload);
        editor.putBoolean("open_camera", openCamera);
        editor.putBoolean("is_speaker", speaker);
        editor.putBoolean("is_my_msg_destroy", myMsgDestroy);
        editor.putInt("wifi_show_type", mode.value);
        editor.putBoolean("rank", rank);
        editor.commit();
    }
}
