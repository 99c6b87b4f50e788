/*
 * Login screen for either username and password, or an authorization from the Weibo or QQ SDK.
 * Both routes end in a UserManager call with a LoginCallback. An existing user goes to the main
 * tab and all other activities close. A new user coming from a third-party token goes to
 * AppOutsiteRegisterActivity with that token's prefKey. The thirdPartyUser field joins the two
 * steps: it is set when authorization succeeds and read when the login result arrives.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.InputValidator;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.BrowserManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.widget.MEditText;
import com.melvolix.social.AccessToken;
import com.melvolix.social.AuthCallback;
import com.melvolix.social.QqAuthListener;
import com.melvolix.social.WeiboAuthListener;
import com.tencent.tauth.Tencent;

public class AppLoginActivity extends BaseActivity implements MEditText.InputListener
{
	private MEditText usernameEdit, passwordEdit;
	private CheckBox showPasswordCheckBox;

	EditText passwordInput;

	private UserManager userManager;

	private com.sina.weibo.sdk.auth.b_2 weiboAuth;
	private com.sina.weibo.sdk.auth.a.a_2 weiboSsoHandler;
	private Tencent tencent;

	/**
	 * Token from the latest successful third-party authorization. It stays null for plain password
	 * logins, so a USER_NEW result from those opens no screen.
	 */
	private AccessToken thirdPartyUser;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_login_layout);
		
		initSdks();
		initViews();
	}
	
	private void initSdks()
	{
		userManager = new UserManager(getApplicationContext());
		weiboAuth = new com.sina.weibo.sdk.auth.b_2(this, "YOUR_WEIBO_APP_KEY", "http://login.example/api/callback/",
				"friendships_groups_read,statuses_to_me_read,invitation_write,follow_app_official_microblog");
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);		
	}

	private void initViews()
	{
		usernameEdit = (MEditText) findViewById(R.id.username_edit);
		passwordEdit = (MEditText) findViewById(R.id.password_edit);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.display_password);

		passwordInput = passwordEdit.getInputEditText();
		
		showPasswordCheckBox.setOnCheckedChangeListener(new LoginCheckedListener(this));
		
		// Applies the checkbox's initial state, so the password starts masked or shown to match
		// it.
		updatePasswordVisibility(passwordInput);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.none, R.anim.none);
	}

	public void onClickPrivacy(View view)
	{
		new BrowserManager(this).openPage("privacy");
	}

	public void onClickAbout(View view)
	{
		IntentLauncher.openAppAbout(this);
	}
	
	/**
	 * Swaps between the plain and password transformations, then puts the cursor back at the end
	 * of the text in both cases.
	 */
	void updatePasswordVisibility(EditText passwordView) {
		if (showPasswordCheckBox.isChecked()) {
			// show password
			passwordView.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			passwordView.setSelection(passwordView.length());
		} else {
			// hide password
			passwordView.setTransformationMethod(PasswordTransformationMethod.getInstance());
			passwordView.setSelection(passwordView.length());
		}
	}

	private void showToast2(String message) {
		Toast.makeText(AppLoginActivity.this, 
				message, Toast.LENGTH_SHORT).show();
	}

	public void onClickLoginBtn(View view) 
	{
		String username = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		
		// Username is checked before password, and only the first failure's message is shown.
		if ( ! InputValidator.isValidUsername(username)) {
			showToast2(InputValidator.lastError);
		} else if ( ! InputValidator.isValidPassword(password)) {
			showToast2(InputValidator.lastError);
		} else {
			// Both onSuccess and onError of LoginCallback dismiss this progress indicator.
			showProgress("正在验证，请稍候……");
			userManager.login(username, password, new LoginCallback());
		}
	}
	
	private class LoginCallback implements ResultCallback
	{
		@Override
		public void onSuccess(Object result) {
			dismissProgress();

			UserInfo userInfo = (UserInfo) result;
			
			// Any state other than USER_NEW and USER_OK just dismisses the progress and does
			// nothing more.
			if (UserInfo.UserState.USER_NEW == userInfo.userState) {
				// Only a third-party login can lead to outside registration. The prefKey tells
				// that screen which platform's token to rebuild.
				if (thirdPartyUser != null) {
					Intent intent = new Intent(AppLoginActivity.this, AppOutsiteRegisterActivity.class);
					intent.putExtra("platform", thirdPartyUser.prefKey);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			} else if (UserInfo.UserState.USER_OK == userInfo.userState) {
				IntentLauncher.openMainTabWithTip(AppLoginActivity.this, true);
				sessionManager.finishAllExcept(MainTabActivity.class);
			}
		}

		@Override
		public void onError(String errorMessage) {
			dismissProgress();
			Toast.makeText(AppLoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	public void onClickRegistBtn(final View v) 
	{
		Intent intent = new Intent(this, AppRegisterActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	public void onClickForgetPassword(final View v) 
	{
		Intent intent = new Intent(this, FindPasswordActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void onClickLoginByWeibo(View view) 
	{
		// A new handler is built on every tap and kept in the field, because onActivityResult
		// forwards the request code, result code and data to it.
		weiboSsoHandler = new com.sina.weibo.sdk.auth.a.a_2(this, weiboAuth);
		weiboSsoHandler.a(new WeiboAuthListener(this, new ThirdPartyAuthListener()), null);
	}

	public void onClickLoginByQQ(View view)
	{
		// Asks for the "all" scope. The outcome reaches a fresh ThirdPartyAuthListener wrapped by
		// QqAuthListener.
		tencent.login(this, "all", new QqAuthListener(this, new ThirdPartyAuthListener()));
	}
	
	private class ThirdPartyAuthListener implements AuthCallback
	{
		@Override
		public void onSucceed(AccessToken token)
		{
			LogUtils.logDebug(className, "uid:" + token.uid);
			showProgress("正在验证，请稍候……");
			
			// Set before login starts, so LoginCallback sees a non-null token and can send a new
			// user to outside registration.
			thirdPartyUser = token;
			userManager.loginWithThirdParty(token, new LoginCallback());
		}

		@Override
		public void onCancel() 
		{
	        Toast.makeText(AppLoginActivity.this, "取消了授权", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFail(String errorMessage) 
		{
			Toast.makeText(AppLoginActivity.this, errorMessage, Toast.LENGTH_LONG).show();
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.logDebug(className, "activityResult");

        // Stays null until a Weibo login has been started, in which case nothing is forwarded.
        if (weiboSsoHandler != null) {
        	weiboSsoHandler.a(requestCode, resultCode, data);
        }

        if (tencent != null) {

        }
    }

	/**
	 * Re-applies masking from the checkbox state each time this input listener reports an upcoming
	 * text change.
	 */
	@Override
	public void onBeforeChanged(CharSequence s, int start, int count,
			int after) {
		Log.i("test", "beforeTextChanged--------");
		updatePasswordVisibility(passwordEdit.getInputEditText());
	}

	@Override
	public void onChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onAfterChanged(Editable s) {
	}


}
