/*
 * Hall header showing the current user's name, flower count and hall message count. Each
 * constructor creates a UserManager and registers a UserUpdateReceiver for the
 * HALL_USER_NEED_TO_UPDATE_ACTION broadcast. It then inflates hall_userinfo, binds the stored user
 * and asks the store to refresh. The owner has to call unregister with the same context to release
 * the receiver. When the user has new flowers, a FlowerAnimator is posted through a delayed task,
 * and getFlowerLocation gives the flower count's screen position.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvolix.poppy.R;
import com.melvolix.poppy.core.UserManager;
import com.melvolix.poppy.data.UserInfo;
import com.melvolix.poppy.lib.Log;

/**
 * 大厅用户信息
 */
public class HallUserInfo extends RelativeLayout {

	Context context;

	private TextView nameView;
	private TextView flowerView;
	private TextView messageView;
	private LinearLayout messageLayout;

	private UserManager userStore;

	private UserUpdateReceiver updateReceiver;
 
	private CountDownTimer refreshTimer;

	public HallUserInfo(Context context) {
		super(context);
		this.context = context;
		initReceiver();
		initViews();
	}

	public HallUserInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initReceiver();
		initViews();
	}

	public HallUserInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initReceiver();
		initViews();
	}

	/**
	 * Must run before initViews, because initViews reads userStore through bindUserData and
	 * reloadUser.
	 */
	private void initReceiver() {
		userStore = new UserManager(context);
		updateReceiver = new UserUpdateReceiver(this);
		context.registerReceiver(updateReceiver, new IntentFilter(
				"com.melvolix.poppy.HALL_USER_NEED_TO_UPDATE_ACTION"));
	}

	private void initViews() {

		LayoutInflater.from(context).inflate(R.layout.hall_userinfo, this);

		nameView = (TextView) findViewById(R.id.user_name);
		flowerView = (TextView) findViewById(R.id.user_flower);
		messageView = (TextView) findViewById(2131099881);
		messageLayout = (LinearLayout) findViewById(R.id.user_message_layout);

		// Binds the stored user first, so the view shows data before the refresh asks for newer
		// data.
		bindUserData();
		reloadUser();

		HallClickListener listener = new HallClickListener(this);
		setOnClickListener(listener);
		HallMessageClickListener msgListener = new HallMessageClickListener(
				this);
		messageLayout.setOnClickListener(msgListener);
		
		// Total duration 24 × 60 × 60 × 1000 = 86,400,000 ms with a tick every 30,000 ms, which is
		// 2,880 ticks.
		refreshTimer = new FlowerCountDownTimer(this, 24 * 60 * 60 * 1000,
				30 * 1000);
	} 

	final void reloadUser() {
		userStore.refreshUser();
	}
	
	final void bindUserData() {
		UserInfo userInfo = userStore.getCurrentUser();
		nameView.setText(userInfo.getName());
		Log.d( "flower", userInfo.getFlowerCount() + "" );
		Log.d( "message", userInfo.getHallMessageCount() + "" );
		// Concatenated with "" so that setText takes a string rather than a resource id.
		flowerView.setText(userInfo.getFlowerCount() + "");
		messageView.setText(userInfo.getHallMessageCount() + "");

		// 有新鲜花时提示
		if (userInfo.hasNewFlower()) {
			FlowerAnimator animator = new FlowerAnimator(this);
			// The animation task runs 3000 ms after it is posted.
			postDelayed(new FlowerDelayTask(this, animator), 3000);
		}
	}

	public void unregister(Context context) {
		// Must receive the same context that registered the receiver in initReceiver.
		context.unregisterReceiver(updateReceiver);
	}
	
	public int[] getFlowerLocation() {
		int[] pos = new int[2];
		// Fills pos with the x and y screen coordinates of the flower count view.
		flowerView.getLocationOnScreen(pos);
		return pos;
	}
}
