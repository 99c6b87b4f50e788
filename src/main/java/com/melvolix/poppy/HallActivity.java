/*
 * Runs the hall screen: a 3x3 grid of post cards above a heart header view, filled on first entry
 * and refreshed by shaking the device. onCreate fixes the order: optional entry flip, view lookup
 * and cell sizing in initViews, the guide, the secure-window flag, then initPullDownMenu, whose
 * triggerShake(false) starts the first load. triggerShake shows the loading dialog, sets isShaking
 * and starts the shake animator. populateGrid hides the dialog, clears isShaking, and then either
 * creates the nine cards or rebinds and flips the existing ones. Accelerometer events are
 * registered in onResume and unregistered in onPause, and the back key closes the pull-down menu
 * before sending the task to the background.
 */
package com.melvolix.poppy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melvolix.poppy.a.DialogHelper;
import com.melvolix.poppy.a.EffectPlayer;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.Log;
import com.melvolix.poppy.lib.ToastUtils;
import com.melvolix.poppy.b.Post;
import com.melvolix.poppy.widget.BarStyle;
import com.melvolix.poppy.widget.CardStyle;
import com.melvolix.poppy.widget.CardView;
import com.melvolix.poppy.widget.FlipAnimator;
import com.melvolix.poppy.widget.FlipAnimation;
import com.melvolix.poppy.widget.GuideHelper;
import com.melvolix.poppy.widget.GuideHighlight;
import com.melvolix.poppy.widget.HallUserInfo;
import com.melvolix.poppy.widget.HeaderView;
import com.melvolix.poppy.widget.LoadingDialog;
import com.melvolix.poppy.widget.PullDownMenu;
import com.umeng.fb.c_2;

import java.util.ArrayList;

public class HallActivity extends BaseActivity implements SensorEventListener {
	Context context;
	/**
	 * Stays true from triggerShake until populateGrid clears it, and blocks new shakes in between.
	 */
	boolean isShaking = false;
	private LinearLayout infoLayout;
	private RelativeLayout contentLayout, clickArea, gridLayout;
	private HallUserInfo userInfo;
	private HeaderView heartView;
	private Button actionButton;
	LoadingDialog progressDialog;
	private EffectPlayer effectPlayer;
	private DialogHelper dialogHelper;
	private SensorManager sensorManager;
	private Vibrator vibrator;
	/**
	 * Compared in onSensorChanged against a scaled rate of change of the summed acceleration; see
	 * the example there.
	 */
	private int shakeThreshold = 3000;// 触发摇晃的阈值
	private PullDownMenu pullDownMenu;// 大厅右上角菜单
	/**
	 * 0 means no baseline sample is stored; otherwise it is the time of the sample kept in lastX,
	 * lastY and lastZ.
	 */
	private long lastShakeTime = 0;
	private double lastX, lastY, lastZ;
	/**
	 * Pixel sizes set by computeLayout; populateGrid uses them for card placement, and cellWidth
	 * is also passed to the shake animator.
	 */
	private int margin, cellWidth, cellHeight;
	private double cellPadding;

	/**
	 * 从表白墙进入大厅时的“前进”效果
	 */
	private void playEntranceAnimation() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// A missing rotation extra reads as false, so the flip runs only when the extra is
			// true, turning the hall content from 90 to 0 degrees.
			Boolean rotation = bundle.getBoolean("rotation");
			if (rotation) {
				new FlipAnimator(this).rotate(
						(ViewGroup) findViewById(R.id.hall_content), 90, 0,
						false);
			}
		}
	}

	/**
	 * 根据设备不同大小的屏幕计算卡片尺寸和间距
	 */
	private void computeLayout(int cardMargin) {
		// Example: if dpToPx gives 10 px for the margin and 370 px for the 185 dp reserved height,
		// a 720x1280 screen yields cells of (720-40)/3 = 226 by (1280-40-370)/3 = 290.
		margin = (int) ToastUtils.dpToPx(getResources(), cardMargin); // 卡片间距
		int heartMargin = (int) ToastUtils.dpToPx(getResources(), 185); // 卡片区域以外占用的高度

		Point screenSize = ToastUtils.getScreenSize(this);
		int screenWidth = screenSize.x, screenHeight = screenSize.y;
		// Three cells share the width with four margins: left edge, two gaps between columns,
		// right edge; rows work the same way after removing heartMargin.
		cellWidth = (screenWidth - margin * 4) / 3;
		cellHeight = (screenHeight - margin * 4 - heartMargin) / 3;
		// The padding scales with the cell: 4/92 of cellWidth, so 226 px gives about 9.83 px.
		cellPadding = (4 * cellWidth) / 92.0;
	}

	/**
	 * 给大厅的九格子添加卡片
	 */
	private void populateGrid(ArrayList<Post> posts) {
		progressDialog.hideLoading();
		isShaking = false;

		// Nine children means the grid is already built. Either branch needs at least nine posts,
		// read row by row at index i*3+j.
		if (gridLayout.getChildCount() == 9) {// 已有卡片时，翻转并更新卡片，不会二次添加卡片
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					Post post = posts.get(i * 3 + j);
					CardView card = (CardView) gridLayout.getChildAt(i * 3 + j);
					card.rebindPost(post, CardStyle.HALL);
					// Even indices flip toward 90 degrees and odd ones toward -90, alternating
					// directions in a checker pattern.
					if ((i * 3 + j) % 2 == 0) {
						flipCard(card, post, 0, 90);
					} else {
						flipCard(card, post, 0, -90);
					}
				}
			}
		} else {// 第一次进大厅，添加卡片
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					// Each card is larger than its cell and shifted up-left by cellPadding, so its
					// padding overlaps the gaps; with the numbers above, width 226/0.92 gives 245,
					// height 290+2*9.83 gives 309, and column 1's leftMargin is 10+236-9.83, about
					// 236.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							(int) (cellWidth / 0.92), (int) (cellHeight + 2
									* cellPadding));
					params.leftMargin = (int) (margin + (cellWidth + margin) * j - cellPadding);
					params.topMargin = (int) (margin + (cellHeight + margin)
							* i - cellPadding);
					Post post = posts.get(i * 3 + j);
					CardView card = new CardView(this, heartView,
							CardStyle.HALL, cellPadding);
					card.bindPost(post, CardStyle.HALL);
					gridLayout.addView(card, params);
				}
			}
		}
	}

	/**
	 * @param enableVibrate
	 *            是否开启震动
	 */
	private void triggerShake(boolean enableVibrate) {
		// Returns while a refresh or heart animation is running, so repeated sensor triggers
		// collapse into one refresh.
		if (isShaking || heartView.isAnimating()) {
			return;
		}
		com.umeng.a.a_2.a(context, "Hall_Shake");
		// 晃动频率很高的情况下，只需触发一次
		if (enableVibrate) {
			vibrator.vibrate(500);
		}
		isShaking = true;
		// The dialog stays up until populateGrid hides it.
		progressDialog.showLoading();
		effectPlayer.createShakeAnimator(new GridShakeListener(HallActivity.this), cellWidth).start();
	}

	/**
	 * 大厅没有其他菜单按钮，统一到右上角下拉菜单
	 */
	private void initPullDownMenu() {
		triggerShake(false);// 第一次进大厅时加载卡片，不震动
		// The menu is looked up after the first shake starts; onBackPressed, onPause and
		// togglePullDownMenu all need it non-null.
		pullDownMenu = (PullDownMenu) findViewById(R.id.pull_down_menu);
	}

	private void initViews() {
		// The context alias is used by the loading dialog here and by the other methods' calls.
		context = this;
		effectPlayer = new EffectPlayer(this);
		dialogHelper = new DialogHelper(this);

		contentLayout = (RelativeLayout) findViewById(R.id.hall_content);
		clickArea = (RelativeLayout) findViewById(R.id.hall_bg);
		actionButton = (Button) findViewById(R.id.hall_act_btn);
		infoLayout = (LinearLayout) findViewById(R.id.hall_info);
		gridLayout = (RelativeLayout) findViewById(R.id.hall_grid);
		userInfo = (HallUserInfo) findViewById(R.id.hall_user_bar);
		heartView = new HeaderView(this, BarStyle.HEART);
		progressDialog = new LoadingDialog(context,
				context.getString(R.string.nav_to_hall_hint));

		contentLayout.addView(heartView);
		// computeLayout must run before triggerShake reads cellWidth and before populateGrid
		// places cards.
		computeLayout(5);
		actionButton.setOnClickListener(new ActionClickListener(this));
		actionButton.setOnLongClickListener(new ActionLongClickListener(this));
		clickArea.setOnClickListener(new ActionClickListener(this));
		clickArea.setOnLongClickListener(new ActionLongClickListener(this));
		infoLayout.setOnClickListener(new UserInfoClickListener(this));
		// Only the services are fetched here; registration for sensor events happens in onResume.
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
	}

	public void animateFlower(View v, Animation.AnimationListener listener) {
		int width = ToastUtils.dpToPxInt(getResources(), 24);
		int height = ToastUtils.dpToPxInt(getResources(), 24);
		// 添加飘花视图对象，并且设置对象的属性
		final ImageView img = new ImageView(context);
		img.setImageResource(R.drawable.scene_flower);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.width = width;
		params.height = height;
		img.setLayoutParams(params);
		contentLayout.addView(img);
		// The image is added hidden and shown only just before its animation starts, so it does
		// not flash at its layout position.
		img.setVisibility(View.GONE);

		// 添加动画
		AnimationSet set = new AnimationSet(false);
		set.setDuration(1000);

		// 变大
		Animation anim = new ScaleAnimation(1, 4, 1, 4, width / 2f, height / 2f);
		anim.setDuration(1000);
		anim.setInterpolator(new FlowerInterpolator(this));
		set.addAnimation(anim);
		// 从爱心移动到按钮
		int[] locations1 = userInfo.getFlowerLocation();
		int[] locations2 = new int[2];
		v.getLocationOnScreen(locations2);

		// Moves from the user bar's flower location, offset back by one image size, to the target
		// view's screen position, offset 5 dp left and 28 dp up.
		anim = new TranslateAnimation(locations1[0] - width, locations2[0]
				- ToastUtils.dpToPxInt(getResources(), 5),
				locations1[1] - height, locations2[1]
						- ToastUtils.dpToPxInt(getResources(), 28));
		anim.setDuration(1000);
		anim.setInterpolator(new DecelerateInterpolator());
		set.addAnimation(anim);
		set.setAnimationListener(new FlowerAnimationListener(this, img,
				listener));
		img.setVisibility(View.VISIBLE);
		img.startAnimation(set);
	}

	/**
	 * 翻转卡片
	 * 
	 * @param card
	 *            需要翻转的卡片
	 * @param post
	 *            卡片的数据
	 * @param fromDegree
	 *            起始角度
	 * @param toDegree
	 *            结束角度
	 */
	public void flipCard(CardView card, Post post, float fromDegree, float toDegree) {
		// The pivot is the card's centre, read from its current laid-out size.
		final float centerX = card.getWidth() / 2.00f;
		final float centerY = card.getHeight() / 2.00f;
		FlipAnimation rotation = new FlipAnimation(fromDegree, toDegree,
				centerX, centerY, 20, true, 2);
		// Duration is random in [100, 300) ms so the nine cards flip out of step; FlipListener
		// receives this time and the end angle.
		int time = (int) (100 + Math.random() * 200);
		rotation.setDuration(time);
		// fillAfter keeps the card at the end angle after the animation.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new FlipListener(this, card, post, time,
				toDegree));
		card.startAnimation(rotation);
	}

	/**
	 * 菜单展开时先收起菜单，否则将应用退到后台
	 */
	@Override
	public void onBackPressed() {
		if (pullDownMenu.getVisibility() == View.VISIBLE) {
			pullDownMenu.close();
		} else {
			// Instead of finishing, the task moves to the back, so this activity stays alive; the
			// static flag is set first for HomeActivity to read.
			HomeActivity.needsAnimation = true;
			moveTaskToBack(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hall);
		// The entry flip runs before initViews because it looks up hall_content itself.
		playEntranceAnimation();
		initViews();
		showUserInfoGuide();
		applySecureFlag();
		initPullDownMenu();
	}
	
	/**
	 * 显示用户信息栏的引导
	 */
	private void showUserInfoGuide(){
		GuideHelper guideHelper = new GuideHelper(this,
				"guide_hall_user_info", contentLayout);
		RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.hall_guide_points, null);
		guideHelper.addHighlight(new GuideHighlight(userInfo, view, 15, 130));
		guideHelper.show();
	}

	private void applySecureFlag(){
		// Build.DISPLAY is lower-cased so the ROM name checks below match regardless of case.
		String sdk = Build.DISPLAY.toLowerCase();
		   Log.print("[Home] sdk version: " + Build.VERSION.SDK_INT);
		   Log.print("[Home] sdk: " + sdk);
		   if (Build.VERSION.SDK_INT >= 11 
		     || sdk.contains("miui")
		     || sdk.contains("cm7")
		     || sdk.contains("cm9")
		     || sdk.contains("cm10")
		     || sdk.contains("cyanogenmod")) {
			   	Log.print("[Home] ready to init secure screen");
			   	// FLAG_SECURE keeps the window out of screenshots and non-secure displays on API
			   	// 11+ or on the listed ROMs.
			   	getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		   }
	}

	/**
	 * 弹出发图方式选择对话框
	 */
	final void showPostPictureDialog() {
		com.umeng.a.a_2.a(context, "Hall_PostPicture");
		String[] options = { getString(R.string.post_picture_from_camera),
				getString(R.string.post_picture_from_album) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.post_picture_title));
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Options are ordered camera, then album; the listener gets the tapped index.
		builder.setItems(options, new PostPictureItemClickListener(this));
		builder.setNegativeButton(getString(R.string.post_picture_cancel), new PostPictureCancelListener(this));
		builder.setOnKeyListener(new PostPictureKeyListener(this));
		builder.show();
	}
	
	/**
	 * 添加右上角菜单栏
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.hall, menu);
		com.umeng.a.a_2.a(context, "Hall_ToMenu");
		return true;
	}
	
	@Override
	public void onDestroy() {
		Log.print("hall onDestroy");
		userInfo.release(this);
		// The listener is unregistered again here, and userInfo is released before
		// super.onDestroy.
		sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case R.id.menu_setting:
			Intent intent = new Intent(HallActivity.this, SettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
			com.umeng.a.a_2.a(context, "Hall_ToMenuSetting");
			break;
		case R.id.menu_feedback:
			new c_2(this).f();
			break;
		default:
			break;
		}
		// Returns true for every id, including ones not handled by the switch.
		return true;
	}

	public void onPause() {
		// Whenever the activity leaves the foreground, sensing stops and the menu is closed.
		sensorManager.unregisterListener(this);
		pullDownMenu.close();
		super.onPause();	
	}

	/**
	 * 开启摇晃监听
	 */
	@Override
	public void onResume() {
		super.onResume();
		// SENSOR_DELAY_GAME delivers frequent samples; onSensorChanged itself ignores samples
		// closer than 100 ms.
		sensorManager.registerListener(this, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	// 摇一摇：两次采样的加速度变化超过阈值时触发
	@Override
	public void onSensorChanged(SensorEvent event) {
		int sensorType = event.sensor.getType();
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			long curTime = System.currentTimeMillis();
			long durTime = curTime - lastShakeTime;
			// With no baseline, lastShakeTime is 0, so durTime is the full clock value and the
			// sample is always taken.
			if (durTime > 100) {
				float[] values = event.values;
				float x = values[0], y = values[1], z = values[2];
				if (lastShakeTime > 0) {
					// The rate is |change of x+y+z| per ms times 10000; a change of 40 over 120 ms
					// gives about 3333, above 3000, and triggers. Opposite changes on different
					// axes cancel in the sum.
					if (Math.abs(x + y + z - lastX - lastY - lastZ)
							/ (durTime + 0.00) * 10000 > shakeThreshold) {
						triggerShake(true);
					}
					// Reset whether or not a shake fired, so the next sample becomes a new
					// baseline and samples are compared in pairs.
					lastShakeTime = 0;
				} else {
					lastX = x;
					lastY = y;
					lastZ = z;
					lastShakeTime = curTime;
				}
			}
		}
	}

	/**
	 * 停止摇晃监听
	 */
	@Override
	public void onStop() {
		sensorManager.unregisterListener(this);
		super.onStop();
	}

	/**
	 * 右上角下拉菜单点击
	 * 
	 * @param v
	 */
	public void togglePullDownMenu(View v) {
		// GONE opens the menu; any other visibility, including INVISIBLE, closes it.
		if (pullDownMenu.getVisibility() == View.GONE) {
			pullDownMenu.open();
		} else {
			pullDownMenu.close();
		}
	}
}
