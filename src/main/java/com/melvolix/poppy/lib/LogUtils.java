/*
 * Thin static wrappers over android.util.Log; String.valueOf turns a null message into the text
 * "null" instead of failing.
 */
package com.melvolix.poppy.lib;

import android.util.Log;

/**
 * 日志输出：debug 与 info 两级，写到 android.util.Log。
 */
public class LogUtils {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
