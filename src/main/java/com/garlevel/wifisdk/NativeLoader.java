/*
 * Gives the absolute path of the external storage root for the SDK.
 */
package com.garlevel.wifisdk;

import android.os.Environment;

/**
 * SDK 的存储位置。
 */
class NativeLoader {

	/** 外部存储根目录 */
	static String getStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
}
