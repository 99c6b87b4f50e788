/*
 * Process-wide singleton that holds shared state: the validation flag, the app key, the current
 * Wi-Fi status and the handler that receives task results. It owns one Timer on which
 * StatusPollTask runs every 5 s with no initial delay, and it starts ValidateTask on a new thread.
 * These values are read and written from the UI thread, the timer thread and the validation thread
 * without locking.
 */
package com.garlevel.wifisdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiSdkManager {
	
	private static WifiSdkManager instance = null;
	protected static boolean validated = false;
	protected static String appKey = null;
	protected static boolean timerRunning = false;
	private Timer timer = null;
	private TimerTask timerTask = null;
	Handler mHandler = null;
	protected static WifiStatus wifiStatus;
	
	private WifiSdkManager(){
		timer = new Timer();
	}
	
	protected static WifiSdkManager getInstance() {
		// Lazy creation without locking; the first call also creates the single Timer.
		if (instance == null) {
			instance = new WifiSdkManager();
		}
		return instance;
	}

	/**
	 * Only the last handler set receives messages. FloatWindow sets it on construction and on
	 * every refresh.
	 */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Cancels only the current task; the Timer thread stays alive for the next startTimer.
	 */
	public void stopTimer() {
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerRunning = false;
	}
	final String getAppId(Context context) {
		String appId = "";
		if (context != null) {
			appId = context.getPackageName();
			LogUtil.log("GarlevelWifiUtil", " appId==" + appId);
		}
		return appId;
	}
	protected void startTimer(Context context) {

		timerRunning = true;
		// A new task is built each time because a cancelled TimerTask cannot be scheduled again.
		// Callers check timerRunning first, since every call adds another task.
		timerTask = new StatusPollTask(this, context);
		timer.schedule(timerTask, 0, 5000);
	}
	protected void validateAsync(Context context) {
		new Thread(new ValidateTask(this, context)).start();
	}

	boolean parseSuccess(String jsonResult) {
		// Returns the reply's Success flag, read with optBoolean. Null or unparsable input keeps
		// the initial true, and a reply without the key gives false.
		boolean ok = true;
		if (jsonResult != null) {
			try {
				JSONObject jsonValue = new JSONObject(jsonResult);
				ok = jsonValue.optBoolean("Success");
			} catch (JSONException e) {
			}
		}
		return ok;
	}
	/**
	 * Reports background only when this package's process has IMPORTANCE_BACKGROUND. No matching
	 * process or any other importance counts as foreground.
	 */
	public static boolean isAppInBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses(); // 获得运行在Android系统中的进程
		if (procList == null) { // null, not an empty list, when no process is listed
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
			if (appProcess.processName.equals(context.getPackageName())) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) { // importance
																							// 该进程的重要程度
																							// 分为几个级别，数值越低就越重要。
					Log.i("\u540e\u53f0", appProcess.processName);
					return true;
				} else {
					Log.i("\u524d\u53f0", appProcess.processName);
					return false;
				}
			}
		}
		return false;
	}
}
