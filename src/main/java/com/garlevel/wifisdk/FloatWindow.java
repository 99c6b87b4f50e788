/*
 * Shows a draggable Wi-Fi status button in its own window over the host activity and reacts to
 * taps. The constructor reads the screen size, builds the layout params and the view, and starts
 * validation. registerReceiver must then be called: it listens for Wi-Fi and settings broadcasts
 * and adds the view through refreshFloat. Broadcasts, FloatHandler messages and touch events all
 * end in refreshFloat, updatePosition or updateIcon. These share layoutParams, the static
 * savedX/savedY and the static WifiSdkManager.wifiStatus. A tap opens a tip dialog, launches an
 * installed app, opens the downloaded package, or starts DownloadTask on a new thread.
 */
package com.garlevel.wifisdk;

import android.annotation.SuppressLint;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvolix.poppy.R;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 浮窗显示，处理用户事件。
 * 
 */

public class FloatWindow implements View.OnClickListener, View.OnTouchListener{

	/** 存储位置*/
	private static int savedX = -1;
	/** 存储位置*/
	private static int savedY = -1;

	/** Wi-Fi状态广播接收*/
	private WifiStateReceiver receiver;
	/** 浮窗显示样式*/
	FloatMode floatMode = null;

	/** 是否贴到侧边*/
	private boolean isSideDocked = false;
	/** 边界偏移量*/
	private int edgeMargin = 20;

	/** 屏幕宽度*/
	int screenWidth = 0;
	/** 屏幕高度*/
	private int screenHeight = 0;

	/** 是否已经显示*/
	private boolean viewAdded = false;

	/** 点击监听*/
	private View.OnClickListener clickListener;
	/** 下载状态监听*/
	UiDownloadListener tipDialogHost = null;

	/** 上下文*/
	Activity activity;
	/** 浮窗样式*/
	WindowManager.LayoutParams layoutParams;
	/** 浮窗View*/
	View floatView;

	/** 浮窗Image*/
	private ImageView floatImage;

	/** 浮窗管理*/
	private WindowManager windowManager;
	/** 下载的安装包*/
	File apkFile = new File(UpgradeConfig.upgradeDir, "garlevelSDK.apk");
	
	/** 当前位置x*/
	private float rawX;
	/** 当前位置y*/
	private float rawY;
	/** 初始状态X*/
	private float downRawX;
	/** 初始状态y*/
	private float downRawY;
	/** 初始位置x*/
	private float downViewX;
	/** 初始位置y*/
	private float downViewY;
	/**
	 * Handed to WifiSdkManager on construction and again on every refresh, so poll and validation
	 * results always reach the most recent window.
	 */
	private Handler handler = null;
	/**
	 * Set by any ACTION_MOVE and cleared on up or cancel; while it is true, onTouch returns true.
	 */
	private boolean moved = false;
	/**
	 * Latched once the finger travels moveThreshold (0.5 px) on either axis from the down point;
	 * only then does dragFloat run.
	 */
	private boolean moving = false;
	private float moveThreshold = 0.5f;
	/**
	 * Pixel slack allowed at ACTION_UP for the gesture to count as a tap, checked together with
	 * the 200 ms press limit.
	 */
	private float clickThreshold = 5;
	private long pressTime;
	/**
	 * Static fallback that onTouch calls on a tap only when clickListener is null.
	 */
	private static View.OnClickListener globalClickListener;
	/**
	 * Static cache filled by getStatusBarHeight; 0 means it has not been read yet or the lookup
	 * failed.
	 */
	private static int statusBarHeight;

	public void onResume() {
	}

	public FloatWindow(Activity activity) {
		// The handler must exist before validation starts, because ValidateTask posts its result
		// to whatever handler WifiSdkManager holds.
		handler = new FloatHandler(this);
		WifiSdkManager.getInstance().setHandler(handler);
		// initWindow must run first: it stores activity, which initFloatView reads through
		// this.activity.
		initWindow(activity);
		initFloatView(activity);
		// 验证接口
		if (!WifiSdkManager.validated) {
			LogUtil.log("GarlevelWifiUtil", "get is validate");
			// validated is static and is set only when a reply arrives. So later windows skip the
			// request once any reply has come back.
			WifiSdkManager.getInstance().validateAsync(this.activity);
		}
		
	}

	private void initWindow(Activity activity) {
		this.activity = activity;
		// Screen size is read once here. Every edge, centre and half-screen decision in this class
		// uses these two values.
		Display display = this.activity.getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// tipDialogHost receives download progress. It is registered with the shared downloader
		// here and again in DownloadTask and onFloatClick.
		tipDialogHost = new UiDownloadListener(activity);
        tipDialogHost.setCallback(this);
        HttpDownloader.getInstance().setListener(tipDialogHost);
	}

	/**
	 * Returns true only when both stored switches are on and the mode is any-where or side; any
	 * other mode hides the float.
	 */
	private boolean isFloatEnabled(FloatMode floatMode2) {
		if (SettingsStore.isEnabled(activity) && WifiSdkApi.isPopupOpen(activity)) {
			if (floatMode2.getName().equals(FloatMode.Float_AnyWhere.getName())) {
				return true;
			} else if (floatMode2.getName().equals(FloatMode.Float_Side.getName())) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	@SuppressLint("InflateParams") 
	private void initFloatView(Activity activity) {

		// The window registers itself as clickListener. A tap on a docked float then undocks it,
		// and a later tap reaches onClick.
		setOnClickListener(this);
		statusBarHeight = getStatusBarHeight(this.activity);
		windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new WindowManager.LayoutParams();
		// This format is replaced by RGBA_8888 further down, so only the later value takes effect.
		layoutParams.format = -3;
		layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// The window is non-focusable, wrap-content and anchored top-left, so layoutParams.x and y
		// are screen offsets of the view's corner.
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.format = PixelFormat.RGBA_8888;
		View movieContent = LayoutInflater.from(this.activity).inflate(R.layout.drag_float_button, null);
		ImageView imageContent = (ImageView) movieContent.findViewById(R.id.float_image);
		imageContent.setClickable(true);
		floatView = movieContent;
		floatImage = imageContent;
		// Touches go to the image rather than the root view; onTouch handles both dragging and
		// tapping.
		floatImage.setOnTouchListener(this);
	}

	public void registerReceiver() {
		// Must be balanced by unregisterReceiver, which also removes the view. Every action
		// filtered here ends in refreshFloat.
		receiver = new WifiStateReceiver();
		IntentFilter filter = new IntentFilter("SETTING_BROADCAST_AVCTION");
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		activity.registerReceiver(receiver, filter); 	
		// Reclaims the shared handler, in case another window replaced it since construction.
		WifiSdkManager.getInstance().setHandler(handler);
		refreshFloat();
	}

	
	/**
	 * Re-reads the mode and the switches, and hides the float when it is disabled. Otherwise it
	 * redetects Wi-Fi, syncs the poll timer, places the view and picks the icon.
	 */
	final void refreshFloat() {
		WifiSdkManager.getInstance().setHandler(handler);
		floatMode = WifiSdkApi.getFloatMode(activity);
		if (!isFloatEnabled(floatMode)) {
			removeFloatView();
			return;
		}
		WifiSdkManager.wifiStatus = WifiStatus.detect(activity);
		LogUtil.log("GarlevelWifiUtil", "" +WifiSdkManager.wifiStatus .getCode());
		syncWifiState();
		try {
			// A saved position wins. In side mode its x snaps to 0 or screenWidth by half: with
			// width 1080, savedX 700 becomes 1080 and 300 becomes 0.
			if ((savedX != -1 && savedY != -1)) {
				if (floatMode.getName().equals(FloatMode.Float_Side.getName())) {
					if (savedX < screenWidth / 2) {
						layoutParams.x = savedX = 0;
					} else {
						layoutParams.x = savedX = screenWidth;
					}
				}
			} else {
				// First show: any-where mode centres the float, and side mode puts it on the right
				// edge at half height. On a 1080x1920 screen that gives (540, 960) or (1080, 960).
				if (floatMode == FloatMode.Float_AnyWhere) {
					savedX = screenWidth >> 1;
					savedY = screenHeight >> 1;
				} else if (floatMode == FloatMode.Float_Side) {
					savedX = screenWidth;
					savedY = (screenHeight >> 1);
				}
			}
			layoutParams.x = savedX;
			layoutParams.y = savedY;
			// viewAdded limits addView to one call; later refreshes only relayout the existing
			// view.
			if (!viewAdded) {
				viewAdded = true;
				windowManager.addView(floatView, layoutParams);
			} else {
				windowManager.updateViewLayout(floatView, layoutParams);
			}
			// The right half gives direction 2 and the left half gives 1. Any-where mode ignores
			// the direction in updateIcon.
			if (layoutParams.x > screenWidth / 2) {
				updateIcon(floatMode, WifiSdkManager.wifiStatus, 2);
			} else {
				updateIcon(floatMode, WifiSdkManager.wifiStatus, 1);
			}
		} catch (Exception e) {
			
		}
	}
	/**
	 * Keeps the hotspot poll running only while Wi-Fi is on but unconnected, and stops it when
	 * Wi-Fi is off or connected. timerRunning prevents a second task from being scheduled.
	 */
	private void syncWifiState() {
		if (WifiSdkManager.wifiStatus.getCode() == WifiStatus.WIFI_NOT_CONNECTION.getCode() || WifiSdkManager.wifiStatus.getCode() == WifiStatus.WIFI_NOT_BUT_HAS.getCode()) {
			if (!WifiSdkManager.timerRunning) {
				WifiSdkManager.getInstance().startTimer(activity);
			}
		}
		if (WifiSdkManager.wifiStatus.getCode() == WifiStatus.WIFI_NOT_OPEN.getCode() || WifiSdkManager.wifiStatus.getCode() == WifiStatus.WIFI_CONNECTION.getCode()) {
			if (WifiSdkManager.timerRunning) {
				WifiSdkManager.getInstance().stopTimer();
			}
		}
	}

	/**
	 * 根据 位置、Wi-Fi状态 切换 icon
	 * @Title: updateIcon
	 * @param floatMode2
	 * @param wifiStatus
	 * @param dirction
	 */
	public void updateIcon(FloatMode floatMode2, WifiStatus wifiStatus, int dirction) {
		// Any-where mode ignores dirction and always shows the normal icons. Side mode uses 1 for
		// the left set, 2 for the right set and 3 for the normal set; any other value, such as 0,
		// leaves the image unchanged. isSideDocked records whether an edge icon is showing, which
		// decides whether a tap first undocks.
		if (floatImage != null) {
			if (floatMode2.getName().equals(FloatMode.Float_AnyWhere.getName())) {
				switch (wifiStatus) {
				case WIFI_NOT_OPEN:
					floatImage.setImageResource(R.drawable.pop_normal_not_connection);
					break;
				case WIFI_CONNECTION:
					floatImage.setImageResource(R.drawable.pop_normal_connected);
					break;
				case WIFI_NOT_BUT_HAS:
					floatImage.setImageResource(R.drawable.pop_normal_animation);
					break;
				case WIFI_NOT_CONNECTION:
					floatImage.setImageResource(R.drawable.pop_normal_not_connection);
					break;
				default:
					floatImage.setImageResource(R.drawable.pop_normal_connected);
					break;
				}
				isSideDocked = false;
			} else if (floatMode2.getName().equals(FloatMode.Float_Side.getName())) {
				if (dirction == 1) {
					switch (wifiStatus) {
					case WIFI_NOT_OPEN:
						floatImage.setImageResource(R.drawable.pop_left_not_connection);
						break;
					case WIFI_CONNECTION:
						floatImage.setImageResource(R.drawable.pop_left_connected);
						break;
					case WIFI_NOT_BUT_HAS:
						floatImage.setImageResource(R.drawable.pop_left_animation);
						break;
					case WIFI_NOT_CONNECTION:
						floatImage.setImageResource(R.drawable.pop_left_not_connection);
						break;
					default:
						floatImage.setImageResource(R.drawable.pop_left_connected);
						break;
					}
					isSideDocked = true;
				} else if (dirction == 2) {
					switch (wifiStatus) {
					case WIFI_NOT_OPEN:
						floatImage.setImageResource(R.drawable.pop_right_not_connection);
						break;
					case WIFI_CONNECTION:
						floatImage.setImageResource(R.drawable.pop_right_connected);
						break;
					case WIFI_NOT_BUT_HAS:
						floatImage.setImageResource(R.drawable.pop_right_animation);
						break;
					case WIFI_NOT_CONNECTION:
						floatImage.setImageResource(R.drawable.pop_right_not_connection);
						break;
					default:
						floatImage.setImageResource(R.drawable.pop_right_connected);
						break;
					}
					isSideDocked = true;
				} else if (dirction == 3) {
					switch (wifiStatus) {
					case WIFI_NOT_OPEN:
						floatImage.setImageResource(R.drawable.pop_normal_not_connection);
						break;
					case WIFI_CONNECTION:
						floatImage.setImageResource(R.drawable.pop_normal_connected);
						break;
					case WIFI_NOT_BUT_HAS:
						floatImage.setImageResource(R.drawable.pop_normal_animation);
						break;
					case WIFI_NOT_CONNECTION:
						floatImage.setImageResource(R.drawable.pop_normal_not_connection);
						break;
					default:
						floatImage.setImageResource(R.drawable.pop_normal_connected);
						break;
					}
					isSideDocked = false;
				}
			}
		}
	}

	public void unregisterReceiver() {
		// A failing unregister is swallowed so that the view is still removed.
		try {
			activity.unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		removeFloatView();
	}
	/**
	 * Fetches a fresh WindowManager and clears viewAdded only after removeView succeeds. The next
	 * enabled refreshFloat then calls addView again.
	 */
	private void removeFloatView() {
		
		if (viewAdded) {
			try {
				WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				windowManager.removeView(floatView);
				viewAdded = false;
			} catch (Exception e) {
			}
		}
	}

	/*************************************** 事件响应  ***************************************/

	class WifiStateReceiver extends BroadcastReceiver {

		/**
		 * Each matching action redetects the status and refreshes. refreshFloat detects again
		 * itself whenever the float is enabled.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.log("GarlevelWifiUtil", " onReceive  action==" + action);
			if ("SETTING_BROADCAST_AVCTION".equals(action)) {
				refreshFloat();
			}
			if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
				WifiSdkManager.wifiStatus = WifiStatus.detect(context);
				LogUtil.log("GarlevelWifiUtil", " onReceive  currentWifiStatus==" + WifiSdkManager.wifiStatus.getCode());
				refreshFloat();
			}
			// An intent carries one action, so at most one of these independent branches runs.
			if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				WifiSdkManager.wifiStatus = WifiStatus.detect(context);
				refreshFloat();
			}
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
				WifiSdkManager.wifiStatus = WifiStatus.detect(context);
				refreshFloat();
			}
		}
	};
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		rawX = event.getRawX();
		rawY = event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			moved = false;
			moving = false;
			downViewX = layoutParams.x;
			downViewY = layoutParams.y;
			pressTime = System.currentTimeMillis();
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			moved = true;
			if (!moving) {
				if (Math.abs(rawX - downRawX) >= moveThreshold || Math.abs(rawY - downRawY) >= moveThreshold) {
					moving = true;
				}
			}
			if (moving) {
				dragFloat();
			}
			break;
		case MotionEvent.ACTION_UP:
			// 短按视为点击
			if ((Math.abs(rawX - downRawX) <= clickThreshold || Math.abs(rawY - downRawY) <= clickThreshold)) {
				if (System.currentTimeMillis() - pressTime < 200) {
					
					if (clickListener != null) {
						
						// A tap on a docked side float only shows the normal icon and schedules
						// RestoreEdgeTask to re-dock after 5 s. The click action runs on a tap
						// made while undocked.
						if (isSideDocked) {
							updateIcon(floatMode, WifiSdkManager.wifiStatus, 3);
							isSideDocked = false;
							floatView.postDelayed(new RestoreEdgeTask(this), 5000);
						} else {
							
							clickListener.onClick(v);
						}
					} else if (globalClickListener != null) {
						globalClickListener.onClick(v);
					}
					// This break skips the edge animation below, so a tap never slides the float.
					downRawX = downRawY = 0;
					moved = false;
					break;
				}
			}
			// For example, with width 1080, x 400 animates to 0 and x 600 animates to 1080.
			if (floatMode == FloatMode.Float_Side) {
				if (layoutParams.x < screenWidth / 2) {
					animateTo(floatView, layoutParams.x, 0);
				} else {
					animateTo(floatView, layoutParams.x, screenWidth);
				}
			}
			downRawX = downRawY = 0;
			moved = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			downRawX = downRawY = 0;
			moved = false;
			break;
		}
		// After a move the event is consumed. Down events and the final up return false.
		if (moved) {
			return true;
		}
		return false;
	}

	/**
	 * Animates only x, over 500 ms. Each frame goes through EdgeAnimationListener into
	 * updatePosition, which also updates savedX and the icon.
	 */
	private void animateTo(View view, int startXParams, int endXParams) {
		ValueAnimator animator = ValueAnimator.ofInt(startXParams, endXParams);
		animator.addUpdateListener(new EdgeAnimationListener(this, view));
		animator.setDuration(500);
		animator.start();
	}


	final void updatePosition(View view, Integer x, Integer y, Integer width, Integer height) {
		// Does nothing until the view is attached. A null argument leaves that coordinate or size
		// unchanged, and sizes apply only when positive.
		if (view == null || !viewAdded) {
			return;
		}
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
		if (x != null) {
			layoutParams.x = savedX = x;
			lp.x = x;
		}
		if (y != null) {
			layoutParams.y = savedX = y;
			lp.y = y;
		}
		if (width != null && width > 0)
			lp.width = width;
		if (height != null && height > 0)
			lp.height = height;
		// The icon follows x with edgeMargin 20: below 20 gives the left set and above
		// screenWidth-20 gives the right set. With width 1080, x 1070 gives direction 2 and x 500
		// gives 3.
		if (lp.x < edgeMargin) {
			updateIcon(floatMode, WifiSdkManager.wifiStatus, 1);
		} else if (lp.x > screenWidth - edgeMargin) {
			updateIcon(floatMode, WifiSdkManager.wifiStatus, 2);
		} else {
			updateIcon(floatMode, WifiSdkManager.wifiStatus, 3);
		}
		windowManager.updateViewLayout(view, lp);
	}

	private void dragFloat() {
		
		// The new position is the down-time view position plus the finger's travel. For example,
		// view x 100 with the finger moving from 300 to 360 gives x 160.
		layoutParams.x = savedX = (int) (downViewX + (rawX - downRawX));
		layoutParams.y = savedY = (int) (downViewY + (rawY - downRawY));
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) floatView.getLayoutParams();
		// In side mode the icon is re-chosen only while docked. Elsewhere direction 0 is passed,
		// which any-where mode ignores and still draws the normal icon.
		if (floatMode.getName().equals(FloatMode.Float_Side.getName())) {
			if (isSideDocked) {
				if (lp.x < edgeMargin) {
					updateIcon(floatMode, WifiSdkManager.wifiStatus, 1);
				} else if (lp.x > screenWidth - edgeMargin) {
					updateIcon(floatMode, WifiSdkManager.wifiStatus, 2);
				} else {
					updateIcon(floatMode, WifiSdkManager.wifiStatus, 3);
				}
			}
		} else {
			updateIcon(floatMode, WifiSdkManager.wifiStatus, 0);
		}
		windowManager.updateViewLayout(floatView, layoutParams);
	}

	protected void setOnClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	private int getStatusBarHeight(Activity activity) {
		// Looks up the status_bar_height dimension by reflection only while the cache is 0. On any
		// failure it prints the trace and returns 0.
		if (statusBarHeight == 0) {
			try {
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = activity.getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	protected void onFloatClick() {
		// During an active download this only re-attaches tipDialogHost to receive progress;
		// otherwise it starts a new download.
		if (HttpDownloader.getInstance().state == HttpDownloader.DownloadState.DOWNING) {
			HttpDownloader.getInstance().setListener(tipDialogHost);
		} else {
			startDownload();
		}
	}
	protected void dismissTip() {
		// Marks the host as cancelled; startDownload clears the flag before each new download.
		tipDialogHost.setCancelled(true);
	}
	
	protected void showPermissionTip() {
        // Shows the dialog in state 4 and makes it the host's current listener, so progress
        // reaches it.
        TipDialog tipDialog = new TipDialog(activity, 4, this);
		tipDialog.showWithState(4);
		tipDialogHost.setListener(tipDialog);
	}
	private void startDownload() {
		// Clears the cancel flag before the thread starts. Each call starts its own thread, and
		// onFloatClick skips this while the state is DOWNING.
		tipDialogHost.setCancelled(false);
		new Thread(new DownloadTask(this)).start();
	}
	
	@Override
	public void onClick(View view) {
		// In side mode x snaps to the nearer edge before the click action runs.
		if (floatMode.getName().equals(FloatMode.Float_Side.getName())) {
			if (layoutParams.x > screenWidth / 2) {
				updatePosition(floatView, screenWidth, null, null, null);
			} else {
				updatePosition(floatView, 0, null, null, null);
			}
		}
		onFloatClicked();
	}
	/**
	 * 主要事件
	 * <p>
	 * 逻辑判断，显示下载状态，打开APP /下载APP。
	 * @Title: onFloatClicked
	 */
	public void onFloatClicked() {
		// Requires the settings switch to be on, then checks in order. A running download shows
		// dialog state 3. An installed package with versionCode at least 250 is launched. A
		// downloaded package file opens the system installer. Otherwise dialog state 1 is shown.
		if (!SettingsStore.isEnabled(activity)) {
			return;
		}
		if (HttpDownloader.getInstance().state == HttpDownloader.DownloadState.DOWNING) {
			
            TipDialog tipDialog = new TipDialog(activity, 3, this);
            tipDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);  
			tipDialog.showWithState(3);
			tipDialogHost.setListener(tipDialog);
		} else if (isAppInstalled("com.garlevel")) {
			openApp("com.garlevel");
		} else if (isApkPresent()) {
			Intent t = new Intent(Intent.ACTION_VIEW);
			File apk = new File(UpgradeConfig.upgradeDir, "garlevelSDK.apk");
			// Uri.fromFile gives a file URI, paired with the package-archive MIME type so the
			// installer can handle it.
			t.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			activity.startActivity(t);
		} else {
			TipDialog tipDialog = new TipDialog(activity, 1, this);
			tipDialog.showWithState(1);
			tipDialogHost.setListener(tipDialog);
		}
		
	}
	
	private boolean isApkPresent() {
		// Checks the same directory and file name that DownloadTask writes through apkFile.
		File notifyFile = new File(UpgradeConfig.upgradeDir, "garlevelSDK.apk");
		return notifyFile.exists();
	}
	private boolean isAppInstalled(String packageName) {
		// Returns true only when the package is installed with versionCode at least 250. An older
		// or missing package yields false; a missing one also prints the not-found trace.
		PackageManager	packageManager = activity.getPackageManager();
		try {
			PackageInfo pinfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (pinfo.versionCode >= 250) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private void openApp(String packageName) {
		// packageName is not used: the intent is resolved by its custom action and carries this
		// app's package name as APP_ID. Any failure, such as no matching activity, is swallowed.
		try {
			Intent intent = new Intent();
			intent.putExtra("APP_ID", activity.getPackageName());
			intent.setAction("android.intent.action.com.luluyou.wifilist");
			activity.startActivity(intent);
			activity.overridePendingTransition(android.R.anim.fade_in, 0);
		} catch (Exception e) {
		}
	}

	public void clearDialog() {
		// Detaches the current dialog from the host, so later progress no longer reaches it.
		tipDialogHost.setListener((DialogListener) null);
	}
	
}
