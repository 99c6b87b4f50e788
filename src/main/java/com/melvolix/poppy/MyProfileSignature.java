/*
 * Edits the personal signature. The field is prefilled from the cached profile, a text watcher
 * class observes edits and a click listener class triggers saveSignature. Saving strips newlines,
 * disables the button, shows progress and sends the text through UserManager.updateSignature.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserInfo;
import com.umeng.analytics.MobclickAgent;

public class MyProfileSignature extends BaseActivity {
	EditText signatureInput;
	TextView sizeLabel;
	Button saveButton;
	private UserManager accountManager;
	private UserInfo userProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile_signature_layout);
		initManagers();
		initViews();
	}

	private void initManagers() {
		accountManager = new UserManager(this);
		userProfile = accountManager.getProfile();
	}

	private void initViews() {
		signatureInput = (EditText) findViewById(R.id.sign_content);
		sizeLabel = (TextView) findViewById(R.id.sign_size);
		saveButton = (Button) findViewById(R.id.save_btn);

		signatureInput.setText(userProfile.signature);
		// 设置光标
		signatureInput.setSelection(userProfile.signature.length());
		signatureInput.addTextChangedListener(new SignatureTextWatcher(this));
		saveButton.setOnClickListener(new SignatureSaveClickListener(this));
	}

	final void saveSignature() {
		// Removes newlines so the saved signature is one line; for example "hi\nthere" becomes
		// "hithere".
		String text = signatureInput.getText().toString().replace("\n", "");
		// Disabled while the request runs; SignatureSaveCallback handles the response.
		saveButton.setEnabled(false);
		showProgress("更新中…");
		accountManager.updateSignature(text, new SignatureSaveCallback(this));
		// 修改个性签名
		MobclickAgent.onEvent(this, "V4_My_Profile_Signature_Update");
	}
}
