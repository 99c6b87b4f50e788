/*
 * Runs the home screen, which lists letters as LetterItemView rows keyed by letter id in
 * letterViews. onCreate initialises the app, starts CoreService, builds the views, shows a guide,
 * then wires listeners, starts a load thread, registers five broadcast receivers and starts a
 * database clean at most once a day. The listeners, receivers, task callbacks and the handler are
 * all built with this activity, and the package-private fields are left open for them to use. Each
 * onResume resets the new-letter count, cancels notifications, starts a refresh thread and then
 * either asks about a contact update or starts one. onDestroy unregisters the receivers and kills
 * the process.
 */
package com.melvolix.poppy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.melvolix.poppy.data.DataManager;
import com.melvolix.poppy.data.Letter;
import com.melvolix.poppy.data.LetterManager;
import com.melvolix.poppy.lib.AppInit;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.Log;
import com.melvolix.poppy.lib.Prefs;
import com.melvolix.poppy.lib.ToastUtils;
import com.melvolix.poppy.manager.ContactManager;
import com.melvolix.poppy.manager.PrefsManager;
import com.melvolix.poppy.manager.SyncManager;
import com.melvolix.poppy.widget.BarStyle;
import com.melvolix.poppy.widget.FlipAnimator;
import com.melvolix.poppy.widget.GuideHelper;
import com.melvolix.poppy.widget.GuideHighlight;
import com.melvolix.poppy.widget.HeaderView;
import com.melvolix.poppy.widget.LetterItemView;
import com.melvolix.poppy.widget.PullDownMenu;
import com.umeng.fb.c_2;

import java.util.Hashtable;

public class HomeActivity extends BaseActivity {

	/**
	 * Read and reset to false by runViewAnimation on each resume, so the flip runs once each time
	 * this is set to true.
	 */
	public static boolean needsAnimation = false;
	
	LetterManager letterManager;
	SyncManager syncManager;
	ContactManager contactManager;
	private PrefsManager prefsManager;
	
	DataManager dataManager;
	
	private RelativeLayout	container;
	private RelativeLayout  headerLayout;
	private RelativeLayout  bottomLayout;
	LinearLayout    letterContainer;
	private LinearLayout    clickLayout;
	ImageView				imageView;
	private ScrollView		scrollView;
	
	HeaderView				overlayView;
	private PullDownMenu 	pullDownMenu;

	PullToRefreshScrollView refreshLayout;
	
	private Button newLetterButton;
	
	// for multiple letters
	Hashtable letterViews;
	
	/**
	 * Set to this in initViews; the Prefs and analytics calls elsewhere rely on it, so it is null
	 * before onCreate reaches initViews.
	 */
	Context context;
	
	private NewLetterReceiver newLetterReceiver;
	private LetterUpdateReceiver letterUpdateReceiver;
	private LetterUpdateAllNameReceiver letterUpdateAllReceiver;
	private LetterDeleteReceiver letterDeleteReceiver;
	private ContactRemindReceiver contactRemindReceiver;
	
	/**
	 * Must run after setContentView, because every findViewById here looks up a view from
	 * layout_home; it also creates the managers that initListeners and onResume use.
	 */
	private void initViews() {
		context = this;
		letterManager = new LetterManager(this);
		syncManager = new SyncManager(this);
		contactManager = new ContactManager(this);
		prefsManager = new PrefsManager(this);
		dataManager = new DataManager(this);
		
		container = (RelativeLayout) findViewById(R.id.layout_home_container);
		headerLayout = (RelativeLayout) findViewById(R.id.layout_home_header);
		letterContainer = (LinearLayout) findViewById(R.id.layout_home_letter_container);
		newLetterButton = (Button) findViewById(R.id.button_home_new);
		bottomLayout = (RelativeLayout) findViewById(R.id.layout_home_bottom);
		imageView = (ImageView) findViewById(R.id.imageview_home_nothing);
		clickLayout = (LinearLayout) findViewById(R.id.layout_home_click);
		refreshLayout = (PullToRefreshScrollView) findViewById(R.id.pull_to_refresh);
		
		// The overlay is added on top of the home container; while it reports itself shown,
		// onKeyDown consumes the hardware keys.
		overlayView = new HeaderView(this, BarStyle.NORMAL);
		container.addView(overlayView);
		
		letterViews = new Hashtable<Integer, LetterItemView>();
	}
	
	/**
	 * Does nothing for an id with no row; otherwise detaches the row from the screen and drops it
	 * from the table, so the two stay in step.
	 */
	private void removeLetterView(int letterId) {
		LetterItemView itemView = (LetterItemView) letterViews.get(letterId);
		if (itemView != null) {
			letterContainer.removeView(itemView);
			letterViews.remove(letterId);
		}
	}
	
	/**
	 * The given view must contain the isolate checkbox, or findViewById returns null and isChecked
	 * throws NullPointerException.
	 */
	private void saveBoxState(View itemView) {
		CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_item_letter_isolate);
		userState.getIsolateOption().set(checkBox.isChecked());
	}
    
    private void showGuide() {
    	
		// The helper is keyed by the string "guide_home_take_photo" and draws into the home
		// container, so it needs initViews to have run first.
		GuideHelper helper = new GuideHelper(this, "guide_home_take_photo", container);
    	RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.guide_home_picture, null);
    	
    	// Pixel offsets that GuideHighlight uses to place the highlight.
    	int offsetX = 90;
    	int offsetY = 123;
    	GuideHighlight guide = new GuideHighlight(this, layout, 2, offsetX, offsetY);
    	helper.addGuide(guide);
    	helper.show();
    }
	
	private void startCoreService() {
		Intent i = new Intent(this, CoreService.class);
		startService(i);
	}
    
    private void initUmeng() {
    	com.umeng.b.b_2.a(false);
		com.umeng.b.b_2.a(this);
		
		c_2 fbManager = new c_2(this);
    	fbManager.c();
    }
	
	/**
	 * Flips the whole home container from 90 to 0 degrees only when needsAnimation is set, then
	 * clears the flag so later resumes skip the flip.
	 */
	private void runViewAnimation() {
		
		Log.d(TAG, "view Animate");
		
		if (needsAnimation) {
			ViewGroup container = (ViewGroup) findViewById(R.id.layout_home_container);
	
			FlipAnimator animator = new FlipAnimator(this);
			animator.flip(container, 90f, 0f, false);
			
			needsAnimation = false;
		}
		
	}
	
	/**
	 * Sets FLAG_SECURE, which keeps the window out of screenshots and non-secure displays. Below
	 * SDK 11 it does so only on builds whose lowercased Build.DISPLAY contains one of the listed
	 * markers. For example, SDK 10 with "miui" in the display string gets the flag, SDK 10 with
	 * none of the markers returns early, and SDK 14 always gets it.
	 */
	private void initSecureScreen() {

		String sdk = Build.DISPLAY.toLowerCase();
		
		String sdk_version = "sdk version: " + android.os.Build.VERSION.SDK_INT;
		Log.print("[Home] " + sdk_version);
		Log.print("[Home] sdk: " + sdk);
		
		final boolean BEFORE_ICS = Build.VERSION.SDK_INT < 11;
		if (BEFORE_ICS &&
				!sdk.contains("miui") &&
				!sdk.contains("cm7") &&
				!sdk.contains("cm9") && 
				!sdk.contains("cm10") &&
				!sdk.contains("cyanogenmod")) {
			return ;
		}
		
		Log.print("[Home] ready to init secure screen");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    
	}
    
	/**
	 * Needs initViews first, since it uses refreshLayout, clickLayout, newLetterButton and
	 * syncManager. Each receiver stored here is unregistered in onDestroy.
	 */
	private void initListeners() {
		
		initSecureScreen();
		
		refreshLayout.getLoadingLayoutProxy().setPullLabel(getString(R.string.home_pull_refresh_pull_label));
		refreshLayout.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.home_pull_refresh_refreshing_label));
		refreshLayout.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.home_pull_refresh_release_label));
		refreshLayout.setOnRefreshListener(new HomeRefreshListener(this));
		
		// The inner scroll view of the pull-to-refresh wrapper, kept in its own field.
		scrollView = refreshLayout.getRefreshableView();

		 pullDownMenu = (PullDownMenu) findViewById(R.id.pulldown_layout);
		
		 clickLayout.setOnClickListener(new HomeClickListener(this));
		 clickLayout.setOnLongClickListener(new HomeLongClickListener(this));
		 
    	newLetterButton.setOnClickListener(new ButtonClickListener(this));
    	bottomLayout.setOnClickListener(new ButtonClickListener(this));

    	// Replaces the table made in initViews with a new empty one just before the load thread is
    	// started.
    	letterViews = new Hashtable<Integer, LetterItemView>();
    	
    	syncManager.createLoadThread(new TaskCallback(this), 0, true).start();
    	
    	newLetterReceiver = new NewLetterReceiver(this);
    	registerReceiver(newLetterReceiver, new IntentFilter("com.melvolix.poppy.LETTER_NEW"));
    	
    	letterUpdateReceiver = new LetterUpdateReceiver(this);
    	registerReceiver(letterUpdateReceiver, new IntentFilter("com.melvolix.poppy.LETTER_UPDATE"));
    	
    	letterUpdateAllReceiver = new LetterUpdateAllNameReceiver(this);
    	registerReceiver(letterUpdateAllReceiver, new IntentFilter("com.melvolix.poppy.LETTER_UPDATE_ALL_NAME"));
    	
    	letterDeleteReceiver = new LetterDeleteReceiver(this);
    	registerReceiver(letterDeleteReceiver, new IntentFilter("com.melvolix.poppy.LETTER_DELETE"));
    	
    	contactRemindReceiver = new ContactRemindReceiver(this);
    	registerReceiver(contactRemindReceiver, new IntentFilter("com.melvolix.poppy.CONTACT_REMIND"));
	}
	
	/**
	 * Runs the clean task when more than 86,400,000 ms (one day) have passed since the stored
	 * time. For example, with a last check 25 hours ago it runs and stores now, and two hours
	 * later the gap is below a day so nothing runs. The timestamp is stored as soon as the thread
	 * starts, not when the clean finishes.
	 */
	private void checkOverdueData() {
		long lastCheck = Prefs.getLong(context, "DB_OVERDUE_CHECK");
		long now = System.currentTimeMillis();
		if ((now - lastCheck) > 1000 * 60 * 60 * 24) {// one day
			Log.d(TAG, "clean old db data");
			new Thread(new DbCleanTask(this)).start();
			Prefs.putLong(context, "DB_OVERDUE_CHECK", now);
		}
	}
	
	/**
	 * Passed to contactManager.autoUpdate.
	 */
	final Handler handler = new HomeHandler(this);	

	/**
	 * Called on every resume. The dialog cannot be dismissed with back or an outside tap, so the
	 * user must choose OK or cancel. The ask flag is cleared as soon as the dialog is shown, not
	 * when a button is pressed.
	 */
	private void checkAutoUpdate() {
		if (userState.shouldAskContactUpdate()) {
			
			LayoutInflater factory = getLayoutInflater();
			View dialogView = factory.inflate(R.layout.setting_update_contact_dialog, null);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(R.string.setting_update_contact_title);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setView(dialogView);

			builder.setPositiveButton(R.string.setting_update_contact_ok, new UpdateConfirmListener(this, dialogView));
			builder.setNegativeButton(R.string.setting_update_contact_cancel, new UpdateCancelListener(this, dialogView));
			
			builder.show();
			this.userState.setAskContactUpdate(false);
			
		} else {
			Log.d(TAG, "auto update contact");
			contactManager.autoUpdate(handler);
		}
	}
	
	/**
	 * Back first closes an open pull-down menu; otherwise the task moves to the background instead
	 * of the activity finishing, so its state and receivers remain.
	 */
	public void onBackPressed() {
		
		if (this.pullDownMenu.getVisibility() == View.VISIBLE) {
			this.pullDownMenu.close();
		} else {
			
			com.umeng.a.a_2.a(context, "Home_Back");
			
			this.moveTaskToBack(true);
		}
	}
	
	/**
	 * AppInit runs before super.onCreate. After that, initViews must come before showGuide and
	 * initListeners, since both use the views and managers it sets.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		
    	AppInit.prepare();
    	AppInit.configure();
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home);
		
		initUmeng();
		startCoreService();
		initViews();
    	showGuide();	
    	initListeners();
    	checkOverdueData();
	}
	
	/**
	 * Returning true makes the inflated home menu shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.option_menu_home, menu);
		
		com.umeng.a.a_2.a(context, "Home_ToMenu");
		return true;
	}
	
	/**
	 * The null checks skip receivers that were never registered, for example when onCreate failed
	 * before initListeners. The process is killed only after the unregistering.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.d(TAG, "onDestroy");
		
		if (newLetterReceiver != null) {
			unregisterReceiver(newLetterReceiver);
		}
		
		if (letterUpdateReceiver != null) {
			unregisterReceiver(letterUpdateReceiver);
		}
		if (letterUpdateAllReceiver != null) {
			unregisterReceiver(letterUpdateAllReceiver);
		}
		if (letterDeleteReceiver != null) {
			unregisterReceiver(letterDeleteReceiver);
		}
		if (contactRemindReceiver != null) {
			unregisterReceiver(contactRemindReceiver);
		}
		
		com.umeng.a.a_2.d(this);
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	/**
	 * While the overlay is shown, the listed keys are consumed by returning true, so the default
	 * handling never sees them; other keys, or any key with no overlay, go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (overlayView.isOverlayShown() &&
				(keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
				keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
				keyCode == KeyEvent.KEYCODE_BACK ||
				keyCode == KeyEvent.KEYCODE_SEARCH ||
				keyCode == KeyEvent.KEYCODE_MENU ||
				keyCode == KeyEvent.KEYCODE_UNKNOWN ||
				keyCode == KeyEvent.KEYCODE_POWER)) {
			Log.print("[Home] disalow press");
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns true for every item, including ids not matched below.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle item selection
	    super.onOptionsItemSelected(item);
	    
	    int itemId = item.getItemId();
	    
	    switch (itemId) {
	    case R.id.submenu_main_about_para:
	    	c_2 fbManager = new c_2(this);
	    	fbManager.f();
	    	break;
	    case R.id.submenu_main_clear_all:
	    	// The clear thread starts only when at least one row was removed; otherwise a toast
	    	// reports that there was nothing to do.
	    	int removeCount = removeInactiveViews();
	    	if (removeCount > 0) {
	    		syncManager.createClearThread(new TaskCallback(this)).start();
	    	} else {
	    		ToastUtils.showRes(this, R.string.home_toast_no_operation);
	    	}
	    	com.umeng.a.a_2.a(context, "Home_ClearAll");
	    	break;
	    case R.id.sub_menu_setting:
	    	Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
			com.umeng.a.a_2.a(context, "Home_ToMenuSetting");
	    	break;
	    }
	 
	    return true;
	}
	
	/**
	 * Rows whose status is 0, 5, 7 or 8 are kept and all others are removed. Ids are gathered
	 * first and dropped from the table after the loop, because removing keys while iterating a
	 * Hashtable key set throws ConcurrentModificationException. For example, with statuses {1:0,
	 * 2:3, 3:7}, only id 2 is removed and the result is 1. The temporary array holds up to 1000
	 * ids.
	 */
	private int removeInactiveViews() {
		
		Log.i(TAG, "start remove view");
		
		int removeCount = 0;
		int removeTmp[] = new int[1000];
		for (Object k : letterViews.keySet()) {
			int letterId = (Integer) k;
			LetterItemView itemView = (LetterItemView) letterViews.get(letterId);
			if (itemView != null) {
				int status = itemView.getStatus();
				if ((status != 0) &&
						(status != 7) &&
						(status != 8) &&
						(status != 5)) {
					letterContainer.removeView(itemView);
					removeTmp[removeCount] = letterId;
					removeCount++;
				}
			}
		}
		
		for (int i=0; i<removeCount; i++) {
			Log.d(TAG, "remove " + removeTmp[i]);
			letterViews.remove(removeTmp[i]);
		}
		
		return removeCount;
	}
	
	/**
	 * Largest letter id in the table, or -1 when the table is null or empty. For example, keys {4,
	 * 9, 2} give 9.
	 */
	final int getMaxKey() {
		if (letterViews != null) {
			int max = -1;
			for (Object k : letterViews.keySet()) {
				int letterId = (Integer) k;
				max = (letterId > max) ? letterId : max;
			}
			return max;
		}
		return -1;
	}
	
	/**
	 * Joins the oids of letters with app type 3, separated by commas, in Hashtable iteration
	 * order, which is not sorted. For example, oids 11 and 15 give "11,15" or "15,11", and no
	 * matching letters gives an empty string.
	 */
	final String getWxOids() {
		
		String outData = new String();
		
		boolean isFirst = true;
		for (Object k : letterViews.keySet()) {
			int id = (Integer) k;
			LetterItemView v = (LetterItemView) letterViews.get(id);
			Letter letter = v.letter;
			if (letter.getAppType() == 3) {

				if (isFirst) {
					outData += String.valueOf(letter.getOid());
					isFirst = false;
				} else {
					outData += "," + String.valueOf(letter.getOid());
				}
			}
		}
		
		Log.d(TAG, "wxOids: " + outData);
		
		return outData;
	}
	
    /**
     * Opens the menu only when it is GONE; any other visibility, including INVISIBLE, closes it.
     */
    public void togglePullDownMenu(View view) {
    	if (pullDownMenu.getVisibility() == View.GONE) {
    		pullDownMenu.open();
    	} else {
    		pullDownMenu.close();
    	}
    }
    
    public void onStop() {
    	super.onStop();
    	clearHighlights();
    }
    
    /**
     * Unsets the highlight in both the letter store and the row for every highlighted row, except
     * rows whose status is 4, which stay highlighted.
     */
    private void clearHighlights() {
    	for (Object k : letterViews.keySet()) {
    		int letterId = (Integer) k;
    		LetterItemView v = (LetterItemView) letterViews.get(letterId);
    		if (v != null) {
    			if (v.getIsHighlight() == 1) {
    				if (v.getStatus() != 4) {
    					letterManager.updateHighlight(letterId, 0);
    					v.setHighlight(0);
    				}
    			}
    		}
    	}
    }
    
    /**
     * The menu is closed so that it is not open when the screen comes back.
     */
    public void onPause() {
    	super.onPause();
    	pullDownMenu.close();
    }
    
    /**
     * Resets the new-letter counter and removes every notification from this app, so nothing is
     * left for letters the user can now see.
     */
    public void onResume() {
		super.onResume();
		
		runViewAnimation();
		Prefs.putInt(this, "NEW_LETTER_COUNT", 0);
		
		NotificationManager mng = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
		mng.cancelAll();
		
		syncManager.createRefreshThread(new TaskCallback(this)).start();
		
		// Stores 1 or 0 depending on whether contactManager reports a new contact.
		boolean isNewContact = contactManager.hasNewContact();
		if (isNewContact) {
			contactManager.setNewContactFlag(1);
		} else {
			contactManager.setNewContactFlag(0);
		}
		
		checkAutoUpdate();
	}
    
}
