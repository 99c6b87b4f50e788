/*
 * Base of fragment-hosting screens, with the same lifecycle wiring as BaseActivity. onCreate
 * installs the crash handler and registers with the activity stack. The float window receiver is
 * registered in onResume and unregistered in onStop, and onDestroy removes the activity from the
 * stack and clears the dialog. Unlike BaseActivity, it creates no UserManager and does not cancel
 * notifications on resume.
 */
package com.melvolix.poppy.lib;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.melvolix.poppy.R;
import com.melvolix.poppy.manager.ActivityStack;
import com.melvolix.poppy.model.AppSettings;
import com.melvolix.poppy.widget.ProgressDialogHelper;

/**
 * Base of the screens that host support fragments; gives them what BaseActivity gives the
 * others: log tag, screen size, the activity stack, statistics, the Wi-Fi float window, toast and
 * the progress dialog.
 */
public class BaseFragmentActivity extends FragmentActivity {
	public String className = this.getClass().getSimpleName();
	public int screenWidth;
	public int screenHeight;
	/**
	 * Set to this in onCreate, so it is null before then and refers to the activity, not the
	 * application.
	 */
	protected Context mContext;
	protected ActivityStack sessionManager;
	private com.garlevel.wifisdk.FloatWindow wifiClient = null;
	private ProgressDialogHelper progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler.getInstance().init(this);
		mContext = this;

		Point size = ScreenUtils.getScreenSize(this);
		screenWidth = size.x;
		screenHeight = size.y;

		sessionManager = ActivityStack.getInstance();
		sessionManager.pushActivity(this);

		if (AppSettings.getInstance(this).active) {
			wifiClient = new com.garlevel.wifisdk.FloatWindow(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.a.f.b(this);
		if (wifiClient != null) {
			wifiClient.registerReceiver();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.a.f.a(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (wifiClient != null) {
			wifiClient.unregisterReceiver();
		}
	}

	@Override
	protected void onDestroy() {
		// The activity leaves the shared stack and the float window dialog is cleared before the
		// platform teardown in super.onDestroy.
		sessionManager.finishActivity(this);
		if (wifiClient != null) {
			wifiClient.clearDialog();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showProgress(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialogHelper(this, msg);
		} else {
			// An existing dialog gets the new message, so repeated calls with different texts show
			// the latest one.
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
