/*
 * Settings screen that offers three floating modes, close, anywhere and side, as rows with a tick
 * icon. Tapping a row writes the mode to AppSettings and redraws the ticks so only the current
 * mode's icon is visible. It then asks the notification-type SettingsManager to schedule a save.
 * The managers are set up before the views because the first updateSelection call reads the stored
 * mode.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvolix.poppy.model.AppSettings;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.manager.SettingsManager;

public class MyWiFiSettingActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout closeLayout = null;
	private LinearLayout anywhereLayout = null;
	private LinearLayout sideLayout = null;
	
	private ImageView closeSelectIcon = null;
	private ImageView sideSelectIcon = null;
	private ImageView anywhereSelectIcon = null;

	// 初始化
	private AppSettings settingManager = null;
	/**
	 * SettingsManager of the notification type; here it only schedules a save after each mode
	 * change.
	 */
	private SettingsManager notification = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initManagers();
		initViews();
	}

	private void initManagers() {
		settingManager = AppSettings.getInstance(this);
		notification = new SettingsManager(this,
				SettingsManager.SettingsType.SETTINGS_NOTIFCATION);
	}

	private void initViews() {
		setContentView(R.layout.activity_wifi_settings_layout);
		closeLayout = (LinearLayout) findViewById(R.id.ll_close);
		anywhereLayout = (LinearLayout) findViewById(R.id.ll_anywhere);
		sideLayout = (LinearLayout) findViewById(R.id.ll_side);
		
		closeSelectIcon = (ImageView)findViewById(R.id.img_close_select);
		sideSelectIcon = (ImageView)findViewById(R.id.img_side_select);
		anywhereSelectIcon = (ImageView)findViewById(R.id.img_anywhere_select);

		closeLayout.setOnClickListener(this);
		anywhereLayout.setOnClickListener(this);
		sideLayout.setOnClickListener(this);
		
		updateSelection();
	}
	
	private void updateSelection()
	{
		// Each of the three modes shows its own icon and hides the other two; a mode not listed
		// here leaves the icons as they are.
		switch(settingManager.getMode())
    	{
    		case TYPE_ANYWHERE:
    			closeSelectIcon.setVisibility(View.GONE);
    			sideSelectIcon.setVisibility(View.GONE);
    			anywhereSelectIcon.setVisibility(View.VISIBLE);
    			break;
    		case TYPE_CLOSE:
    			closeSelectIcon.setVisibility(View.VISIBLE);
    			sideSelectIcon.setVisibility(View.GONE);
    			anywhereSelectIcon.setVisibility(View.GONE);
    			break;
    		case TYPE_SIDE:
    			closeSelectIcon.setVisibility(View.GONE);
    			sideSelectIcon.setVisibility(View.VISIBLE);
    			anywhereSelectIcon.setVisibility(View.GONE);
    			break;
    	}
	}

	@Override
	public void onClick(View v) {
		// Rows are matched by view id; any other id is ignored.
		switch (v.getId()) {
		case R.id.ll_close:
			selectClose();
			break;
		case R.id.ll_anywhere:
			selectAnywhere();
			break;
		case R.id.ll_side:
			selectSide();
			break;
		default:
			break;
		}
	}

	private void selectClose() {
		// The mode is stored before updateSelection so the redraw reads the new value; the save is
		// scheduled afterwards.
		settingManager.setMode(AppSettings.FloatMode.TYPE_CLOSE);
		updateSelection();
		notification.scheduleSave();
	}

	private void selectAnywhere() {
		settingManager.setMode(AppSettings.FloatMode.TYPE_ANYWHERE);
		updateSelection();
		notification.scheduleSave();
	}

	private void selectSide() {
		settingManager.setMode(AppSettings.FloatMode.TYPE_SIDE);
		updateSelection();
		notification.scheduleSave();
	}
}
