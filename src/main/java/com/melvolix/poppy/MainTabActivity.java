package com.melvolix.poppy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvolix.poppy.adapter.FragmentTabController;
import com.melvolix.poppy.lib.BaseFragment;
import com.melvolix.poppy.lib.BaseFragmentActivity;
import com.melvolix.poppy.lib.DeviceUtils;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ScreenUtils;
import com.melvolix.poppy.lib.SharedPrefsHelper;
import com.melvolix.poppy.manager.ChatManager;
import com.melvolix.poppy.manager.CommManager;
import com.melvolix.poppy.manager.NotificationManager2;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.AppSettings;
import com.melvolix.poppy.model.Badge;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.ChatModel;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.account.message.MessageStatus;
import com.melvolix.poppy.account.message.TextMessage;
import com.melvolix.poppy.widget.CircleBitmapDrawable;
import com.melvolix.poppy.widget.DialogCustomChoise;
import com.melvolix.poppy.widget.LetterStageView;
import com.melvolix.wifi.WifiHotpotScannerService;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends BaseFragmentActivity {

	private LinearLayout kachaLayout;
	FragmentTabController tabController;
	public List<BaseFragment> tabFragments = new ArrayList<BaseFragment>();
	private RadioGroup tabsGroup;
	private ViewGroup rootView;
	Menu menu;
	ImageView kachaIcon = null;
	private LetterStageView heartView;
	UserManager userStore;
	DialogCustomChoise bindTipDialog;
	private TextView badgeText;
	private LinearLayout badgeLayout;
	private UnreadCountReceiver unreadReceiver;
	private int badgeCount;
	private MenuItem chatMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppSettings.getInstance(this).activate();
		super.onCreate(null);
		LogUtils.logDebug(className, "onCreate");
		setTheme(android.R.style.Theme_Light_NoTitleBar);
		setContentView(R.layout.main_tab_layout);
		ScreenUtils.initWindow(this);
		checkLogin();
		initView();
		startCoreService();
		initWelcomeMessage();

		// 加载广播处理
		handlePushIntent();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.logDebug(className, "onNewIntent");
		setIntent(intent);
		// 加载广播处理
		handlePushIntent();
	}

	@Override
	protected void onStop() {
		super.onStop();
		XGPushManager.onActivityStoped(this);
	}

	private void handlePushIntent() {
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);

		if (click != null) {// 判断是否来自信鸽的打开方式
			String customContent = click.getCustomContent();

			if (customContent != null && customContent.length() != 0) {
				try {
					JSONObject obj = new JSONObject(customContent);

					// 获取自定义key-value
					LogUtils.logDebug("TPush", "自定义key-value:" + obj);

					String more = obj.optString("more", "none");
					if (!"none".equals(more)) {
						if ("details".equals(more)) {
							String detail = obj.optString("details", "");
							String title = obj.optString("title", "");
							openNotificationDetail(title, detail);
						} else if ("url".equals(more)) {
							String url = obj.getString("url");
							openUrl(url);
						} else if ("space".equals(more)) {
							String kid = obj.optString("space_kid", "");
							String nickname = obj.optString("space_nickname", "");
							openSpaceFromPush(kid, nickname);
						} else if ("page".equals(more)) {
							String pageName = obj.optString("page", "");
							openActivityByName(pageName);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String tagName = bundle.getString("tag");
				String additionalInfo = bundle.getString("info");
				if (!TextUtils.isEmpty(tagName)) {
					if (tagName.equalsIgnoreCase("ChatFragment")) {
						getRootView().postDelayed(new MainTabPageLoadTask(this), 100L);
					} else if (tagName.equalsIgnoreCase("FriendFragment")) {
						getRootView().postDelayed(new MainTabSelectSecondTask(this), 100L);
					} else if (tagName.equalsIgnoreCase("MyFragment")) {
						getRootView().postDelayed(new MainTabSelectSelfTask(this), 100L);
					}
				}
				if (!TextUtils.isEmpty(additionalInfo)) {
					if ("delSendList".equals(additionalInfo)) {
						CommManager.clearNotificationSenders();
					} else if ("cleanFansCount".equals(additionalInfo)) {
						SharedPrefsHelper.putIntPreference(this, "NEW_FANS_COUNT", 0);
					}
				}
			}
		}

	}

	public ViewGroup getRootView() {
		return rootView;
	}

	private void checkLogin() {
		userStore = new UserManager(getApplicationContext());
		if (userStore.getProfile().userState != UserInfo.UserState.USER_OK) {
			startActivity(new Intent(this, AppEntryActivity.class));
			sessionManager.finishActivity(AppEntryActivity.class);
		}
		startService(new Intent(this, WifiHotpotScannerService.class));
	}

	private void initView() {
		unreadReceiver = new UnreadCountReceiver();
		registerReceiver(unreadReceiver, new IntentFilter("com.melvolix.poppy.UPDATE_CHAT_ACTION"));
		registerReceiver(unreadReceiver, new IntentFilter("com.melvolix.poppy.NEW_CHAT_ACTION"));

		LogUtils.logDebug(className, "initView");
		heartView = new LetterStageView(this, LetterStageView.StageStyle.HEART);
		rootView = (ViewGroup) findViewById(R.id.root_view);
		rootView.addView(heartView);

		kachaLayout = (LinearLayout) findViewById(R.id.ll_kacha);
		badgeLayout = (LinearLayout) findViewById(R.id.chat_badge_ll);
		badgeText = (TextView) findViewById(R.id.chat_badge);

		tabsGroup = (RadioGroup) findViewById(R.id.tabs_group);

		kachaIcon = (ImageView) findViewById(R.id.img_icon_kacha_fragment);
		tabFragments.add(new DiscoveryFragment());
		tabFragments.add(new ChatFragment());
		tabFragments.add(new KachaFragment(heartView));
		tabFragments.add(new FriendFragment());
		tabFragments.add(new MyFragment());
		tabController = new FragmentTabController(this, tabFragments, R.id.tabs_content, tabsGroup);
		tabController.setOnTabChangeListener(new TabCheckedListener(this));

		Intent intent = getIntent();
		if (intent.getBooleanExtra("KEY_NEED_SHOW_BIND_TIP", false) && !userStore.getProfile().hasPhone()) {
			bindTipDialog = new DialogCustomChoise(MainTabActivity.this);
			bindTipDialog.show();
			bindTipDialog.setListener(new TabDialogChoiceListener(this));
		}

		int count = this.getUnreadCount();
		updateBadge(count);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public int getUnreadCount() {
		int count = ChatModel.countUnreadBadge();
		Badge b = NotificationManager2.getInstance(this).getDeleteInfo(this);
		if (b != null) {
			count += b.getCount();
		}
		return count;
	}

	void updateTabIcon(MenuItem item, int idx, boolean bChecked) {
		if (item.getGroupId() != R.id.tab_group)
			return;
		switch (item.getItemId()) {
		case R.id.tab_menu_discover: {
			item.setIcon(idx == 0 ? R.drawable.tab_icon_discover_hl : R.drawable.tab_icon_discover);
			break;
		}
		case R.id.tab_menu_chat: {
			if (idx == 1) {
				Bitmap bmpSrc = ((BitmapDrawable) getResources().getDrawable(R.drawable.tab_icon_chat_hl)).getBitmap();
				Drawable drawableChecked = new CircleBitmapDrawable(getResources(), bmpSrc, bChecked);
				item.setIcon(drawableChecked);
			} else {
				Bitmap bmpSrc = ((BitmapDrawable) getResources().getDrawable(R.drawable.tab_icon_chat)).getBitmap();
				Drawable drawable = new CircleBitmapDrawable(getResources(), bmpSrc, bChecked);
				item.setIcon(drawable);
			}
			break;
		}
		case R.id.tab_menu_friend: {
			item.setIcon(idx == 2 ? R.drawable.tab_icon_friend_hl : R.drawable.tab_icon_friend);
			break;
		}
		case R.id.tab_menu_my: {
			item.setIcon(idx == 3 ? R.drawable.tab_icon_my_hl : R.drawable.tab_icon_my);
			break;
		}
		}
	}

	private void initWelcomeMessage() {
		if (UserManager.loggedIn) {
			sendWelcomeMessage();
			UserManager.loggedIn = false;
		}

		rootView.postDelayed(new SyncOnStartTask(this), 5000L);
	}

	public void startCoreService() {
		Intent intent = new Intent(this, CoreService.class);
		startService(intent);
	}

	@Override
	public void onBackPressed() {
		if (tabController.getCurrentFragment().onBackPressed()) {
			moveTaskToBack(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void updateBadge(int count) {
		badgeCount = count;
		if (count != 0) {
			badgeText.setVisibility(View.VISIBLE);
			if (count >= 100) {
				badgeText.setText("99+");
			} else {
				badgeText.setText("" + count);
			}
			if (DeviceUtils.supportsTabIcon() && chatMenuItem != null) {
				updateTabIcon(chatMenuItem, tabController.getCurrentIndex(), true);
			}
		} else {
			if (DeviceUtils.supportsTabIcon() && chatMenuItem != null) {
				updateTabIcon(chatMenuItem, tabController.getCurrentIndex(), false);
			}
			badgeText.setVisibility(View.GONE);
		}
	}

	public int getBadgeCount() {
		return badgeCount;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(unreadReceiver);
	}

	private void sendWelcomeMessage() {
		LogUtils.logDebug(className, "init kacha message");
		TextMessage welcome = new TextMessage(this);
		welcome.setSender("9999000000000000");
		welcome.setReceiver(UserInfo.getInstance(this).kid);
		welcome.setText("\u6b22\u8fce\u6765\u5230\u5494\u5693\u7684\u9605\u540e\u5373\u711a\u4e16\u754c\uff0c\u5728\u8fd9\u91cc\u4f60\u53ef\u4ee5\u653e\u5fc3\u5927\u80c6\u5730\u4e0e\u6240\u6709\u4eba\u4ea4\u6d41\uff0c\u5c55\u73b0\u4e0d\u4e00\u6837\u7684\u81ea\u5df1\uff01\u4f7f\u7528\u4e2d\u6709\u4efb\u4f55\u95ee\u9898\uff0c\u6b22\u8fce\u968f\u65f6\u95ee\u5c0f\u79d8\u54e6\uff0c\u5c0f\u79d8\u4f1a\u5728\u7b2c\u4e00\u65f6\u95f4\u7ed9\u4f60\u89e3\u7b54\u7684\u54df\uff01");
		welcome.setCreateTime(new Date().getTime());
		welcome.setUpdateTime(new Date().getTime());
		welcome.setStatus(MessageStatus.UN_READ);
		welcome.typeToClass(20);
		welcome.setMessageId("" + new Date().getTime());

		welcome.save();
		new ChatManager(this).openChat(welcome.getSender(), welcome.getId());
	}

	// 从推送打开个人空间
	private void openSpaceFromPush(String kid, String nickname) {
		FriendInfo owner = new FriendInfo();
		owner.kid = kid;
		owner.nickname = nickname;
		IntentLauncher.openFriendSpace(MainTabActivity.this, owner);
	}

	public void openActivityByName(String activityName) {
		try {
			String className = "com.melvolix.poppy." + activityName + "Activity";
			Intent intent = new Intent();
			// 指定intent的动作为action_VIEW
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(this.getApplicationContext(), className);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// 开启界面
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openUrl(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putBoolean("toolbar_hidden", false);
		Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void openNotificationDetail(String title, String details) {
		Intent intent = new Intent(this, MyNotificationsDetail.class);
		Bundle bundle = new Bundle();
		bundle.putString("details", details);
		bundle.putString("title", title);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class UnreadCountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int count = getUnreadCount();
			updateBadge(count);
		}

	}

}
