/*
 * Base of list screens, mirroring BaseActivity on top of ListActivity. onCreate installs the crash
 * handler, makes a UserManager, caches the screen size and pushes itself onto ActivityStack; it
 * creates the float window when AppSettings is active. Resuming cancels notifications when the
 * intent carries NTF = 1 and registers the float window receiver, which onStop unregisters.
 * onDestroy removes the activity from the stack. The progress dialog is handled by showLoading and
 * dismissLoading.
 */
package com.melvolix.poppy.lib;

import android.app.ListActivity;
import android.app.NotificationManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.melvolix.poppy.R;
import com.melvolix.poppy.manager.ActivityStack;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.AppSettings;
import com.melvolix.poppy.widget.ProgressDialogHelper;

public class BaseListActivity extends ListActivity {
	public String className = this.getClass().getSimpleName();
	protected UserManager activityHelper = null;
	public int screenWidth;
	public int screenHeight;
	private com.garlevel.wifisdk.FloatWindow wifiClient = null;
	/**
	 * Created by the first showLoading with that message. Later calls while it exists reshow it
	 * without changing the text.
	 */
	private ProgressDialogHelper loadingDialog;

	protected ActivityStack activityTracker;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(this);

		activityHelper = new UserManager(this);

		// 获取屏幕分辩率
		Point size = ScreenUtils.getScreenSize(this);
		screenWidth = size.x;
		screenHeight = size.y;

		// Kept so onDestroy can remove this same activity from the shared stack.
		activityTracker = ActivityStack.getInstance();
		activityTracker.pushActivity(this);

		if (AppSettings.getInstance(this).active) {
			wifiClient = new com.garlevel.wifisdk.FloatWindow(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning true lets the options menu be shown, though no items are added here.
		return true;
	}

	@Override
	protected void onDestroy() {
		LogUtils.logDebug("onDestroy", this.getClass().getName());
		activityTracker.finishActivity(this);

		if (wifiClient != null) {
			wifiClient.clearDialog();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled by returning true, so a subclass that needs its own
		// item handling must override this method.
		super.onOptionsItemSelected(item);
		item.getItemId();
		return true;
	}

	private void cancelNotificationIfNeeded() {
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

	public void showLoading(String msg) {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialogHelper(this, msg);
		}
		loadingDialog.show();
	}

	public void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}
}
