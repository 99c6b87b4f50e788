/*
 * Base of plain activities. onCreate installs the crash handler, makes a UserManager, caches the
 * screen size and pushes itself on the shared ActivityStack; when AppSettings is active it also
 * creates a FloatWindow. The float window's receiver is registered in onResume and unregistered in
 * onStop. onDestroy removes the activity from the stack and clears the window's dialog.
 */
package com.melvolix.poppy.lib;

import android.app.Activity;
import android.app.NotificationManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garlevel.wifisdk.FloatWindow;
import com.melvolix.poppy.R;
import com.melvolix.poppy.manager.ActivityStack;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.AppSettings;
import com.melvolix.poppy.widget.ProgressDialogHelper;

/**
 * 普通页面的基类：崩溃处理、页面栈、Wi-Fi 浮窗、友盟统计、提示与进度框。
 * 列表页面的基类是 BaseListActivity。
 */
public class BaseActivity extends Activity {
	public String className = this.getClass().getSimpleName();
	protected UserManager activityHelper = null;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Null when the setting was off at creation. Every use is guarded, so turning the setting on
	 * later does not affect an activity already running.
	 */
	private FloatWindow wifiClient = null;
	private ProgressDialogHelper progressDialog;

	/** 页面栈 */
	public ActivityStack sessionManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册crashHandler
		CrashHandler.getInstance().init(this);

		activityHelper = new UserManager(this);

		// 获取屏幕分辩率
		Point size = ScreenUtils.getScreenSize(this);
		screenWidth = size.x;
		screenHeight = size.y;

		sessionManager = ActivityStack.getInstance();
		sessionManager.pushActivity(this);

		if (AppSettings.getInstance(this).active) {
			wifiClient = new FloatWindow(this);
		}
	}

	@Override
	protected void onDestroy() {
		LogUtils.logDebug("onDestroy", this.getClass().getName());
		sessionManager.finishActivity(this);

		if (wifiClient != null) {
			wifiClient.clearDialog();
		}
		super.onDestroy();
	}

	private void cancelNotificationIfNeeded() {
		// When the starting intent carries NTF = 1, all of the app's notifications are cancelled
		// on every resume. A missing or different value leaves them alone.
		int isCancelNotification = getIntent().getIntExtra("NTF", 0);
		if (isCancelNotification == 1) {
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancelAll();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		cancelNotificationIfNeeded();

		/**
		 * 友盟统计
		 */
		com.umeng.a.f.b(this);
		if (wifiClient != null) {
			wifiClient.registerReceiver();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (wifiClient != null) {
			wifiClient.unregisterReceiver();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		/**
		 * 友盟统计
		 */
		com.umeng.a.f.a(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void onClickBackButton(View view) {
		onBackPressed();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showProgress(String msg) {
		// Only the first message is used: while a dialog exists, later calls reshow it with its
		// old text. dismissProgress sets it to null, so the next call builds a new dialog with the
		// new message.
		if (progressDialog == null) {
			progressDialog = new ProgressDialogHelper(this, msg);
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
