/*
 * Static checks of device features, read from the system on every call: API level, screen size
 * class, and whether back and home are hardware keys.
 */
package com.melvolix.poppy.lib;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/**
 * 设备特性判断
 */
public class DeviceUtils {

    /**
     * 标签菜单项可显示图标（有 ActionBar 的系统）
     */
    public static boolean supportsTabIcon() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 屏幕尺寸属于 large 或更大
     */
    public static boolean isLargeLayout() {
        int size = Resources.getSystem().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size values rise from small through normal and large to xlarge, so >= LARGE covers
        // both large and xlarge screens.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 没有实体返回键和主页键的设备使用屏幕导航栏
     */
    public static boolean hasNavigationBar() {
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return !(hasBackKey && hasHomeKey);
    }
}
