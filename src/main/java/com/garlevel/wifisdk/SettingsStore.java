/*
 * Reads and writes the SDK's flags and float mode in one private SharedPreferences file. Every
 * write uses commit(), so the value is stored before the method returns. Reads fall back to
 * defaults when a key was never written: popup visible is true, float mode is side, and other
 * booleans are false.
 */
package com.garlevel.wifisdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 设置，保存在 SharedPreferences 中。
 */
class SettingsStore {

	private static final String PREFS_NAME = "garlevel_wifisdk";
	private static final String KEY_FLOAT_MODE = "FLOAT_MODE";
	private static final String KEY_POPUP_VISIBLE = "POPUP_VISIBLE";
	private static final String KEY_VALIDATED = "VALIDATED";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 服务端验证是否允许显示浮窗；未收到验证结果前允许 */
	static boolean isEnabled(Context context) {
		return prefs(context).getBoolean(KEY_POPUP_VISIBLE, true);
	}

	static void setPopupVisible(Context context, boolean visible) {
		prefs(context).edit().putBoolean(KEY_POPUP_VISIBLE, visible).commit();
	}

	static void saveFloatMode(Context context, FloatMode mode) {
		prefs(context).edit().putString(KEY_FLOAT_MODE, mode.getName()).commit();
	}

	/** 未设置时为贴边样式 */
	static FloatMode loadFloatMode(Context context) {
		// A missing key yields null, which matches no mode name, so the loop falls through to the
		// side style. An unknown saved name falls through the same way.
		String name = prefs(context).getString(KEY_FLOAT_MODE, null);
		for (FloatMode mode : FloatMode.values()) {
			if (mode.getName().equals(name)) {
				return mode;
			}
		}
		return FloatMode.Float_Side;
	}

	static void saveBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	static boolean loadBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	static void saveValidated(Context context, boolean validated) {
		prefs(context).edit().putBoolean(KEY_VALIDATED, validated).commit();
	}
}
