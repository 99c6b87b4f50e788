/*
 * Runs every 5 s on the WifiSdkManager timer while Wi-Fi is on but unconnected. Each run posts the
 * current Wi-Fi info with the app id and key, then reports to the handler. It sends 2 when Success
 * is true and Data.Count is above 0, 1 when Success holds otherwise, and 4 when Success is false.
 * A run that finds the app in the background cancels itself instead.
 */
package com.garlevel.wifisdk;

import android.content.Context;

import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

class StatusPollTask extends TimerTask {

		final  WifiSdkManager manager;
		final Context context;

		StatusPollTask(WifiSdkManager manager, Context context) {
			this.manager = manager;
			this.context = context;
		}

		@Override
		public void run() {
			LogUtil.log("GarlevelWifiUtil", "running timer");
			boolean has = false;
			boolean error = false;
			if (WifiSdkManager.isAppInBackground(context.getApplicationContext())) {
				// Clearing timerRunning lets syncWifiState schedule a fresh task on the next
				// refresh.
				manager.timerRunning = false;
				cancel();
				return;
			}
			// A null reply or unparsable JSON leaves both has and error false, so it is reported
			// as message 1.
			String result = HttpDownloader.getInstance().postHotspots(WifiStatus.getWifiInfo(context), manager.getAppId(context), manager.appKey);
			if (result != null) {
				try {
					JSONObject jsonValue = new JSONObject(result);
					Boolean success = jsonValue.optBoolean("Success");
					if (success) {
						if (jsonValue.has("Data")) {
							JSONObject data = jsonValue.getJSONObject("Data");
							if (data != null & data.has("Count") && data.getInt("Count") > 0) {
								has = true;
							}
						}
						error = false;					
					} else {
						error  = true;
					}
				} catch (JSONException e) {
				}
			}
			// 1: 无可用Wi-Fi, 2: 有可用Wi-Fi, 4: 请求失败
			if (manager.mHandler != null) {
				if (!error) {
					if (has) {
						manager.mHandler.sendEmptyMessage(2);
					} else {
						manager.mHandler.sendEmptyMessage(1);
					}
				} else {
					manager.mHandler.sendEmptyMessage(4);
				}
			}
		}
	};
