/*
 * Settings screen that copies a shared AppSettings object into eight checkboxes and a network-mode
 * label, and writes every toggle back to it. onCreate gets the settings and a SettingsManager
 * before wiring the views. onResume reloads the checkbox states each time the screen comes back.
 * Each checkbox change sets one field and asks the SettingsManager to schedule a save. Row clicks
 * are routed by view id to wifi settings, update check, feedback, about, help, or a confirm dialog
 * for clearing caches, while the cache size is computed on a background thread and passed back
 * through the size label's post.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.melvolix.image.CacheManager;
import com.melvolix.image.HttpRequest;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.StoragePaths;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.SettingsManager;
import com.melvolix.poppy.model.AppSettings;
import com.umeng.a.f;
import com.umeng.fb.k;
import com.umeng.update.c_2;

public class MySettingsActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout wifiLayout = null;
	private TextView wifiValue = null;
	
	private CheckBox openCheckBox;
	private CheckBox soundCheckBox;
	private CheckBox vibrateCheckBox;
	
	private CheckBox newMessageCheckBox;
	private CheckBox newFansCheckBox;
	private CheckBox starActionCheckBox;
	
	private CheckBox nonWifiCheckBox;
	private CheckBox speakerCheckBox;
	
	private AppSettings settings;
	private SettingsManager settingsSync;

	private ViewGroup checkVersionsCell, aboutCell, feedbackCell, helpCell, adCell, clearCacheCell;
	TextView checkVersionsTitle, cacheSizeLabel;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_settings_layout);
		// initSettings must run first, because the checkbox listeners attached in initViews write
		// into settings and call settingsSync, so both must be non-null before any change event
		// can fire.
		initSettings();
		initViews();
	}
	
	private void initSettings() {
		settings = AppSettings.getInstance(this);
		settingsSync = new SettingsManager(this, SettingsManager.SettingsType.SETTINGS_NOTIFCATION);
	}
	
	private void initViews() {
	
		wifiLayout = (LinearLayout) findViewById(R.id.ll_wifi);
		wifiValue = (TextView) findViewById(R.id.tv_wifi_value);
		
		openCheckBox = (CheckBox) findViewById(R.id.open_checkbox);
		soundCheckBox = (CheckBox) findViewById(R.id.sound_checkbox);
		vibrateCheckBox = (CheckBox) findViewById(R.id.vibrate_checkbox);
		
		newMessageCheckBox = (CheckBox) findViewById(R.id.new_message_checkbox);
		newFansCheckBox = (CheckBox) findViewById(R.id.new_fans_checkbox);
		starActionCheckBox = (CheckBox) findViewById(R.id.star_action_checkbox);
		
		nonWifiCheckBox = (CheckBox) findViewById(R.id.non_wifi_checkbox);
		speakerCheckBox = (CheckBox) findViewById(R.id.speaker_checkbox);
		
		checkVersionsCell = (ViewGroup) findViewById(R.id.my_setting_checkversions_cell);
		feedbackCell = (ViewGroup) findViewById(R.id.my_setting_feedback_cell);
		aboutCell = (ViewGroup) findViewById(R.id.my_setting_about_cell);
		checkVersionsTitle = (TextView) findViewById(R.id.my_setting_checkversions_title);
		helpCell = (ViewGroup) findViewById(R.id.my_settings_help_cell);
		adCell = (ViewGroup) findViewById(R.id.my_settings_ad_cell);
		clearCacheCell = (ViewGroup)findViewById(R.id.my_settings_clear_cache_cell);
		cacheSizeLabel = (TextView)findViewById(R.id.cache_size_label);
				
		feedbackCell.setOnClickListener(this);
		checkVersionsCell.setOnClickListener(this);
		aboutCell.setOnClickListener(this);
		helpCell.setOnClickListener(this);
		adCell.setOnClickListener(this);
		clearCacheCell.setOnClickListener(this);
		wifiLayout.setOnClickListener(this);
		
		// One listener instance serves all eight checkboxes and tells them apart by view id.
		// Listeners are attached here in onCreate, so the later setChecked calls in updateViews
		// fire them for any box whose state actually changes; that rewrites the same value into
		// settings and schedules a save.
		CheckedChangeListener listener = new CheckedChangeListener();
		openCheckBox.setOnCheckedChangeListener(listener);
		soundCheckBox.setOnCheckedChangeListener(listener);
		vibrateCheckBox.setOnCheckedChangeListener(listener);
		
		newMessageCheckBox.setOnCheckedChangeListener(listener);
		newFansCheckBox.setOnCheckedChangeListener(listener);
		starActionCheckBox.setOnCheckedChangeListener(listener);
		
		nonWifiCheckBox.setOnCheckedChangeListener(listener);
		speakerCheckBox.setOnCheckedChangeListener(listener);
		
		// The size lookup runs on its own thread rather than the main thread; the label keeps its
		// layout text until the posted result arrives.
		new CacheSizeLoader().start();
		
		String isShowAppUnion = f.c(this, "isShowAppUnion");
		if (!TextUtils.isEmpty(isShowAppUnion) && "1".equals(isShowAppUnion)) {
			adCell.setVisibility(View.GONE);
		} else {
			adCell.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here rather than only in onCreate means the label and boxes reflect the
		// settings again each time the activity returns to the foreground, including after a
		// screen opened from one of the rows.
		updateViews();
	}
	
	private void updateViews() {
		wifiValue.setText(settings.getModeName());
		
		openCheckBox.setChecked(settings.openNotification);
		soundCheckBox.setChecked(settings.sound);
		vibrateCheckBox.setChecked(settings.vibrate);
		
		newMessageCheckBox.setChecked(settings.newMessageNotification);
		newFansCheckBox.setChecked(settings.newFansNotification);
		starActionCheckBox.setChecked(settings.starActionNotification);
		
		nonWifiCheckBox.setChecked(settings.nonWifiAutoDownload);
		speakerCheckBox.setChecked(settings.speaker);
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by the clicked view's id, matching the rows given this activity as click
		// listener in initViews.
		switch (v.getId()) {
		case R.id.ll_wifi:
			openWifiSettings(v);
			break;
		case R.id.my_setting_checkversions_cell:
			onClickCheckUpdate(v);
			break;
		case R.id.my_setting_feedback_cell:
			k fbh = new k(this);
			fbh.f();
			break;
		case R.id.my_setting_about_cell:
			IntentLauncher.openAppAbout(this);
			break;
		case R.id.my_settings_help_cell:
			openHelp(v);
			break;
		case R.id.my_settings_clear_cache_cell:
			confirmClearCache(v);
			break;
		default:
			break;
		}

	}

	private void openWifiSettings(View v) {
		IntentLauncher.openWiFiSettings(this);
	}
	
	private void confirmClearCache(View v) {
		LogoutConfirmListener listener = new LogoutConfirmListener(this);
		// OK handling is in LogoutConfirmListener, which is given this activity; null is passed
		// for the cancel handler.
		new DialogHelper(this).showOkCancelDialog("提醒", "你确定要清理缓存吗？", listener, null);
	}
	
	/**
	 * The image cache, the HTTP cache and the kacaDir tree are deleted one after another on the
	 * calling thread, and only then is a new CacheSizeLoader started, so the size is recomputed
	 * after the deletions rather than before.
	 */
	public void clearCache() {
		showProgress("缓存清理中…");
		CacheManager.getInstance(this).deleteAll();
		HttpRequest.clearCache(this);
		StoragePaths.deleteRecursively(StoragePaths.kacaDir);
		// update cache size label
		new CacheSizeLoader().start();
		dismissProgress();
	}
	
	// Load cache size
	class CacheSizeLoader extends Thread {
		/**
		 * Explicit reference to the enclosing activity; run() reaches the activity through the
		 * implicit outer reference instead.
		 */
		final MySettingsActivity settingsActivity = MySettingsActivity.this;

		/**
		 * Only this activity creates loaders, and each refresh needs a new instance because a
		 * Thread object cannot be started more than once.
		 */
		private CacheSizeLoader() {}

		@Override
		public void run() {
			long cacheSize = HttpRequest.getCacheSize(MySettingsActivity.this);
			// View.post queues the CacheSizeUpdater on the main thread, the only thread allowed to
			// touch cacheSizeLabel, and hands it this loader and the computed size.
			cacheSizeLabel.post(new CacheSizeUpdater(this, cacheSize));
		}
	}
	
	private void openHelp(View v) {
		IntentLauncher.openHowto(this);
	}
	
	private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.open_checkbox:
				LogUtils.logInfo("onCheckedChanged", "ID===open_checkbox");
				settings.openNotification = isChecked;
				break;
			case R.id.sound_checkbox:
				LogUtils.logInfo("onCheckedChanged", "ID===sound_checkbox");
				settings.sound = isChecked;
				break;
			case R.id.vibrate_checkbox:
				LogUtils.logInfo("onCheckedChanged", "ID===vibrate_checkbox");
				settings.vibrate = isChecked;
				break;
			case R.id.new_message_checkbox:
				LogUtils.logInfo("onCheckedChanged", "ID===new_message_checkbox");
				settings.newMessageNotification = isChecked;
				break;
			case R.id.new_fans_checkbox:
				LogUtils.logInfo("onCheckedChanged", "ID===new_fans_checkbox");
				settings.newFansNotification = isChecked;
				break;
			case R.id.star_action_checkbox:
				LogUtils.logInfo("onCheckedChanged", "ID===star_action_checkbox");
				settings.starActionNotification = isChecked;
				break;
			case R.id.non_wifi_checkbox:
				LogUtils.logInfo("onCheckedChanged", "ID===non_wifi_checkbox");
				settings.nonWifiAutoDownload = isChecked;
				break;
			case R.id.speaker_checkbox:
				LogUtils.logInfo("onCheckedChanged", "ID===speaker_checkbox");
				settings.speaker = isChecked;
				break;

			default:
				break;
			}
			
			// Runs after every event, whichever box fired, and after the matching field has
			// already been updated in memory, so the scheduled save works from the new value.
			settingsSync.scheduleSave();
		}

	}
	
	private void onClickCheckUpdate(View v) {
		// The title is changed to a waiting message before any of the update calls run;
		// UpdateCheckListener is given this activity.
		checkVersionsTitle.setText("正在检查，请稍候……");
		
		c_2.a(this);
		c_2.b(false);
		c_2.c(false);
		c_2.a(new UpdateCheckListener(this));
	}
}
