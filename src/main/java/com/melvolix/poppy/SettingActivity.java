/*
 * Top-level settings screen built from the setup preference XML. onCreate attaches a
 * SessionManager, sets the layout and writes the bound phone number into the account summary.
 * Tapping account, general or notify opens SettingSubActivity with that key in the "sub" extra;
 * about opens AboutActivity, feedback goes to a separate agent and exit logs out. onResume clears
 * notifications when the screen was launched with NTF set to 1. onPause records ten setting flags
 * as "1"/"0" strings in an analytics event.
 */
package com.melvolix.poppy;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.melvolix.poppy.core.AccountManager;
import com.melvolix.poppy.core.LogoutMode;
import com.melvolix.poppy.core.SessionManager;
import com.melvolix.poppy.data.Settings;
import com.umeng.a.a_2;
import com.umeng.fb.c_2;

import java.util.HashMap;

public class SettingActivity extends PreferenceActivity {

	private void showAccountSummary() {
		AccountManager accountManager = new AccountManager( this );
		// The XML must be added before getPreferenceScreen, or there would be no "account"
		// preference to find.
		this.addPreferencesFromResource( R.xml.setup);
		PreferenceScreen screen = this.getPreferenceScreen();
		screen.findPreference( "account" ).setSummary(
				"已绑定 " + accountManager.getAccount().getPhoneNumber().toString() );
	}

	private void cancelNotificationIfNeeded() {
		Intent intent = this.getIntent();
		// A missing extra defaults to 0, so only an explicit NTF of 1 clears notifications.
		int notification = intent.getIntExtra("NTF", 0);
		if ( notification == 1 ){
			NotificationManager notiManager = (NotificationManager)this.getSystemService( 
					Context.NOTIFICATION_SERVICE );
			notiManager.cancelAll();
		}
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		this.overridePendingTransition(2130968593, 2130968594);
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		new SessionManager(this).attach( this );
		this.setContentView( R.layout.activity_setting_page );
		showAccountSummary();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		a_2.a(this);
		
		AccountManager accountManager = new AccountManager( this );
		// Settings are read fresh on every pause, so changes made in the sub-pages show up in the
		// event.
		Settings settings = accountManager.getSettings();
		
		HashMap<String, String> data = new HashMap<String, String>();
		// Each flag becomes "1" or "0": for example, Wi-Fi-only downloading turned off gives
		// OnlyWifiAutoDownloading = "0".
		data.put( "OnlyWifiAutoDownloading", settings.isOnlyWifiAutoDownloading() ? "1" : "0" );
		data.put( "NewMessageNotification", settings.isNewMessageNotification() ? "1" : "0" );
		data.put( "ReceiptNotification", settings.isReceiptNotification() ? "1" : "0" );
		data.put( "NewMemberNotification", settings.isNewMemberNotification() ? "1" : "0" );
		data.put( "Sound", settings.isSoundEnabled() ? "1" : "0" );
		data.put( "Vibration", settings.isVibrationEnabled() ? "1" : "0" );
		data.put( "AutoUpdateContact", settings.isAutoUpdateContact() ? "1" : "0" );
		data.put( "HallNewsNotification", settings.isHallNewsNotification() ? "1" : "0" );
		data.put( "HallMessageNotification", settings.isHallMessageNotification() ? "1" : "0" );
		data.put( "NewFansNotification", settings.isNewFansNotification() ? "1" : "0" );
		a_2.a(this, "General_Setting", data);
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference){
		super.onPreferenceTreeClick(screen, preference);
		String key = preference.getKey();
		
		// These three keys share one sub-page activity; the key itself travels as the "sub" extra,
		// which SettingSubActivity switches on.
		if ( key.equals("account") || key.equals("general") || key.equals("notify") ){
			Intent intent = new Intent(this, SettingSubActivity.class);
			intent.putExtra("sub", key);
			this.startActivity( intent );
			this.overridePendingTransition(R.anim.animation_from_bottom, R.anim.animation_to_anchor);
		}
		else if ( key.equals("about") ) {
			Intent intent = new Intent(this, AboutActivity.class);
			this.startActivity( intent );
			this.overridePendingTransition(R.anim.animation_from_bottom, R.anim.animation_to_anchor);
		}
		else if ( key.equals("feedback") ) {
			c_2 fbAgent = new c_2(this);
			fbAgent.f();
		}
		else if ( key.equals("exit") ) {
			// This screen logs out with GENTLY_WITH_SILENCE, while the sub-page's exit uses
			// GENTLY.
			new SessionManager(this).exit( LogoutMode.GENTLY_WITH_SILENCE );
		}		
		
		// Returns true for every key, so the click always counts as handled.
		return true;
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		cancelNotificationIfNeeded();
		a_2.b(this);
	}

}
