/*
 * Public setters and getters for the float settings kept in SettingsStore. Each setter sends the
 * SETTING_BROADCAST_AVCTION broadcast, which FloatWindow's receiver answers with refreshFloat;
 * that reads the stored values again.
 */
package com.garlevel.wifisdk;

import android.content.Context;
import android.content.Intent;

/**
 * 浮窗设置API。
 */
public class WifiSdkApi {

	/**
	 * 设置appiId。
	 * @Title: setAppId
	 * @param appId
	 */
	public static void setAppId(String appId) {
		// The value is stored in appKey and is sent as the key in every hotspot request from
		// ValidateTask and StatusPollTask.
		WifiSdkManager.appKey = appId;
	}
	
	/**
	 * 设置 浮窗form
	 * @Title: setFloatMode
	 * @param context
	 * @param pattern {@link FloatMode}
	 */
	public static void setFloatMode(Context context, FloatMode pattern) {
		// A null context or mode returns without broadcasting or saving.
		if (context == null) {
			return;
		}
		if (pattern == null) {
			return;
		}
		Intent intent = new Intent(); 
		intent.setAction("SETTING_BROADCAST_AVCTION");
        context.sendBroadcast(intent);
        SettingsStore.saveFloatMode(context.getApplicationContext(), pattern);
	}
	
	/**
	 * 设置 浮窗是否开启
	 * @Title: setPopupOpen
	 * @param param
	 */
	public static void setPopupOpen(Context context, boolean param) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(); 
		intent.setAction("SETTING_BROADCAST_AVCTION");
        context.sendBroadcast(intent);
		// Stored under the key that isPopupOpen reads. isFloatEnabled needs this value and
		// SettingsStore.isEnabled both true.
		SettingsStore.saveBoolean(context.getApplicationContext(), "SHARER_POP_OPEN_EKY", param);
	}
	
	/**
	 * 获取 浮窗form
	 * @Title: getFloatMode
	 * @param context
	 * @return  {@link FloatMode}
	 */
	public static FloatMode getFloatMode(Context context) {
		// Read on every refreshFloat, so a saved change applies on the next broadcast or Wi-Fi
		// event.
		return SettingsStore.loadFloatMode(context);
	}
	
	/**
	 * 获取 浮窗是否开启
	 * @Title: isPopupOpen
	 * @param context
	 * @return
	 */
	public static boolean isPopupOpen(Context context) {
		return SettingsStore.loadBoolean(context, "SHARER_POP_OPEN_EKY");
	}
}
