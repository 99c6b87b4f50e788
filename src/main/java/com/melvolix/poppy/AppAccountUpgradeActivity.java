/*
 * Upgrades a saved phone-number login to a full username account. onCreate loads the saved login
 * map, then prefills the nickname and shows the phone number to be bound; with no saved login it
 * opens login and finishes. onClickUpgradeButton validates the form and merges it with saved kid,
 * si and pn values for UserManager.upgrade. Back and the quit button both lead to the same give-up
 * confirmation.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.InputValidator;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.widget.MEditText;

import java.util.HashMap;

public class AppAccountUpgradeActivity extends BaseActivity 
{
	UserManager userManager;
	private MEditText usernameEdit, passwordEdit, nicknameEdit;
	private RadioGroup genderGroup;
	private Spinner constellationSpinner;
	private TextView bindPhoneLabel;
	
	/**
	 * Saved login values keyed by short names such as nickname, pn, kid and si. It is null when
	 * nothing is saved.
	 */
	private HashMap<String, String> userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_account_upgrade_layout);
		
		// loadUserInfo must run before initViews, because initViews reads userInfo to fill the
		// form or to leave the screen.
		loadUserInfo();
		initViews();
	}

	private void loadUserInfo()
	{
		userManager = new UserManager(getApplicationContext());
		
		userInfo = userManager.getSavedLoginInfo();
	}
	
	private void initViews()
	{
		usernameEdit	= (MEditText) findViewById(R.id.username);
		passwordEdit	= (MEditText) findViewById(R.id.password);
		nicknameEdit 	= (MEditText) findViewById(R.id.nickname);
		genderGroup		= (RadioGroup) findViewById(R.id.gender);
		constellationSpinner = (Spinner) findViewById(R.id.constellation);
		bindPhoneLabel	= (TextView) findViewById(R.id.bind_phone_label);
		
		if (userInfo != null) {
			nicknameEdit.setText(userInfo.get("nickname"));
			bindPhoneLabel.setText(String.format("将和你现有手机号（%s）进行绑定", userInfo.get("pn")));
		} else {
			IntentLauncher.openLogin(this);
			sessionManager.finishActivity(this);
		}
	}
	
	public void onClickQuitButton(View view)
	{
		showGiveUpDialog();
	}

	private void showGiveUpDialog() 
	{
		new DialogHelper(this)
			.showOkCancelDialog("提醒",
					"你确定要放弃升级，重新注册账号吗？",
					new AppAccountUpgradeDialogListener(this), null);
	}
	
	@Override
	public void onBackPressed() 
	{
		showGiveUpDialog();
	}

	public void onClickUpgradeButton(View view)
	{
		String username		= usernameEdit.getText().toString();
		// Username, password and nickname are checked in that order. The first failure shows
		// InputValidator.lastError and stops, so only one problem is reported per tap.
		if ( ! InputValidator.isValidUsername(username)) {
			showToast(InputValidator.lastError);
			return;
		}
		
		String password 	= passwordEdit.getText().toString();
		if ( ! InputValidator.isValidPassword(password)) {
			showToast(InputValidator.lastError);
			return;
		}
		
		String nickname 	= nicknameEdit.getText().toString();
		if ( ! InputValidator.isValidNickname(nickname)) {
			showToast(InputValidator.lastError);
			return;
		}
		
		// The checked radio button's tag, not its label, is the gender value sent.
		RadioButton rb 		= (RadioButton)findViewById(genderGroup.getCheckedRadioButtonId());
		String gender 		= rb.getTag().toString();
		// Sent as the zero-based spinner position, so the third item becomes "2".
		int constellation 	= constellationSpinner.getSelectedItemPosition();
		
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("nickname", nickname);
		params.put("gender", gender);
		params.put("constellation", constellation+"");
		params.put("avatar", "");
		// These three values come from the saved login map rather than the form, and link the new
		// account to the existing phone login.
		params.put("kid", userInfo.get("kid"));
		params.put("siid", userInfo.get("si"));
		params.put("phoneNumber", userInfo.get("pn"));
		
		userManager.upgrade(params, new AppAccountUpgradeCallback(this));
	}
	
	/**
	 * Opens the main tab with its tip flag set, then closes every tracked activity except
	 * MainTabActivity.
	 */
	public void finishUpgrade()
	{
		IntentLauncher.openMainTabWithTip(this, true);
		sessionManager.finishAllExcept(MainTabActivity.class);		
	}
}
