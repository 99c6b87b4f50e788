/*
 * Update check listener that reacts to the status code with a dialog or a toast and resets the
 * label text. It then unregisters itself from UmengUpdateAgent, so it handles one result per
 * registration.
 */
package com.melvolix.poppy;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

class UpdateCheckCallback implements UmengUpdateListener {
	final AppAboutActivity activity;
	final TextView label;

	UpdateCheckCallback(AppAboutActivity activity, final TextView label) {
		this.activity = activity;
		this.label = label;
	}

	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		switch (updateStatus) {
		case 0: // has update
			UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
			label.setText("检查新版本");
			break;
		case 1: // has no update
			Toast.makeText(activity, "当前已是最新版本", Toast.LENGTH_SHORT).show();
			label.setText("当前已是最新版本");
			((View) label.getParent()).setClickable(false);
			break;
		case 2: // none wifi
			Toast.makeText(activity, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT)
					.show();
			label.setText("检查新版本");
			break;
		case 3: // time out
			Toast.makeText(activity, "网络连接超时", Toast.LENGTH_SHORT).show();
			label.setText("检查新版本");
			break;
		}

		// Status codes outside 0 to 3 skip the switch but still reach this unregister call.
		UmengUpdateAgent.setUpdateListener((UmengUpdateListener) null);
	}
}
