/*
 * Makes one validation request on a new thread, then posts 3 or 4 to the handler based on the
 * reply's Success flag.
 */
package com.garlevel.wifisdk;

import android.content.Context;

class ValidateTask implements Runnable {
	
	final  WifiSdkManager manager;
	final Context context;

	ValidateTask(WifiSdkManager manager, Context context) {
		this.manager = manager;
		this.context = context;
	}

	@Override
	public void run() {
		String result = HttpDownloader.getInstance().postHotspots(
				WifiStatus.getWifiInfo(context),manager.getAppId(context), manager.appKey);
		LogUtil.log("GarlevelWifiUtil", "isValidate=="+result);
		// Any non-null reply sets the static validated flag, after which new FloatWindow instances
		// no longer start this task.
		if (result != null) {
			manager.validated = true;
			SettingsStore.saveValidated(context, false);
		}
		boolean connectionfaild = false;
		// parseSuccess treats a null reply or bad JSON as success, so in those cases message 3 is
		// sent.
		connectionfaild = manager.parseSuccess(result);
		// 3: 验证通过, 4: 验证失败
		if (manager.mHandler != null) {
			if (connectionfaild) {
				manager.mHandler.sendEmptyMessage(3);
			} else {
				manager.mHandler.sendEmptyMessage(4);
			}
		}
	}
}
