/*
 * Logs every message at error level, prefixed with "[file:line]" of the first stack frame outside
 * Thread and this class, which is the caller of log.
 */
package com.garlevel.wifisdk;

import android.util.Log;

public class LogUtil {
	private static LogUtil instance;
	/**
	 * With enabled false only the location prefix is dropped; messages are still logged.
	 */
	private static boolean enabled = true;

	public static LogUtil getInstance() {
		if (instance == null) {
			instance = new LogUtil();
		}
		return instance;
	}

	private String getCallerLocation() {
		if (!enabled) {
			return "";
		}
		StackTraceElement[] array = Thread.currentThread().getStackTrace();
		if (array == null) {
			return "";
		}
		// Native frames and the frames of Thread.getStackTrace and LogUtil are skipped, so the
		// first remaining frame is the code that called log.
		for (StackTraceElement stackTraceElement : array) {
			if (stackTraceElement.isNativeMethod() || stackTraceElement.getClassName().equals(Thread.class.getName()) || stackTraceElement.getClassName().equals(this.getClass().getName()))
				continue;
			return ("[" + stackTraceElement.getFileName() + ":" + stackTraceElement.getLineNumber() + "] \n");

		}
		return "";
	}

	public static final void log(String tag, String content) {
		String caller = LogUtil.getInstance().getCallerLocation();
		if (caller != null) {
			Log.e(tag, caller + content);
		} else {
			Log.e(tag, content);
		}
	}
}
