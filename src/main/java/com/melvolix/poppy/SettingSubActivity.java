/*
 * Second-level settings page chosen by the "sub" extra. "account", "general" and "notify" each
 * load their own preference XML into the shared setting-page layout and set a title. On the
 * notification page, the sound and vibration preferences are enabled only while at least one
 * notification flag in Settings is on. That check runs again after notification toggles are
 * clicked. Clicks can also log out gently or open a dialog about changing the phone number.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import com.melvolix.poppy.core.AccountManager;
import com.melvolix.poppy.core.DialogHelper;
import com.melvolix.poppy.core.LogoutMode;
import com.melvolix.poppy.core.SessionManager;
import com.melvolix.poppy.data.Settings;
import com.umeng.a.a_2;

public class SettingSubActivity extends PreferenceActivity {

	private TextView titleView;
	/**
	 * Created in onCreate before loadSubPage, which reads it through updateSoundPreferences on the
	 * notify page.
	 */
	Settings settings;
	PreferenceScreen screen;
	
	private void loadSubPage() {
		
		Bundle bundle = this.getIntent().getExtras();
		String sub = bundle.getString( "sub" );
		
		// Any other value loads no preferences, leaves screen null and leaves the title text
		// unchanged.
		if ( sub.equals("account") ) {
			this.addPreferencesFromResource( R.xml.account );
			screen = this.getPreferenceScreen();			
			titleView.setText( "账号");
			AccountManager accountManager = new AccountManager( this );
			screen.findPreference( "phone_number" ).setSummary( accountManager.getAccount().getPhoneNumber() );

		}
		else if ( sub.equals("general") ) {
			this.addPreferencesFromResource( R.xml.general );
			titleView.setText( "通用");
			screen = this.getPreferenceScreen();
		}
		else if ( sub.equals("notify") ) {
			this.addPreferencesFromResource( R.xml.notification );
			screen = this.getPreferenceScreen();
			updateSoundPreferences( screen );
			titleView.setText( "提醒");
		}
	}

	// sound and vibration only make sense while some notification is on
	private void updateSoundPreferences( PreferenceScreen screen ) {
		// A null screen falls back to the activity's current preference screen.
		if ( screen == null )
			screen = this.getPreferenceScreen();
		
		Preference soundPref = screen.findPreference( "Sound" );
		Preference vibrationPref = screen.findPreference( "Vibration" );
		// Any one of the six flags is enough: with only receipts on, both preferences are enabled;
		// with all six off, both are disabled.
		if (settings.isNewMessageNotification() || settings.isReceiptNotification()
				|| settings.isNewMemberNotification() || settings.isNewFansNotification()
				|| settings.isHallMessageNotification() || settings.isHallNewsNotification()) {
			soundPref.setEnabled( true );
			vibrationPref.setEnabled( true );
		}
		else {
			soundPref.setEnabled( false );
			vibrationPref.setEnabled( false );
		}
	}
	
	private void showChangePhoneDialog() {
		DialogHelper dialog = new DialogHelper( this );
		// ChangePhoneCallback receives the dialog result, and null is passed for the second
		// callback.
		dialog.showAlert( "提示", this.getString(R.string.message_remove_phone_number), new ChangePhoneCallback(this), null );
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(2130968593,
				2130968594);
	}
	
	@Override
	public void onContentChanged() {
		super.onContentChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The session is attached before the layout is set, in the same order as in
		// SettingActivity.
		new SessionManager(this).attach( this );
		settings = new Settings( this );
		this.setContentView( R.layout.activity_setting_page );
		// The title view has to be found before loadSubPage, since every branch there writes to
		// it.
		titleView = (TextView)findViewById( R.id.settings_title );
		loadSubPage();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		a_2.a(this);
	}
	
	@Override
	public boolean onPreferenceTreeClick( PreferenceScreen screen,
			Preference preference) {
		super.onPreferenceTreeClick(screen, preference);

		String key = preference.getKey();
		
		if (key.equals("NewMessageNotification")
				|| key.equals("ReceiptNotification")
				|| key.equals("newMemberNotification")
				|| key.equals("NewFansNotification")
				|| key.equals("HallMessageNotification")
				|| key.equals("HallFlowerNotification") ) {
			updateSoundPreferences( screen );
		}
		else if ( key.equals("exit")) {
			new SessionManager(this).exit( LogoutMode.GENTLY );
		}
		else if ( key.equals("change_phone_number") ) {
			showChangePhoneDialog();
		}
		
		// Returns true for every key, whether or not it matched a branch.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		a_2.b(this);
	}

}
