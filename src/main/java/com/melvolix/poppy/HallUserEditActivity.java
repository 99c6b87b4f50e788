/*
 * Lets the user change the hall nickname and optionally choose reborn. The save button calls
 * confirmAndSave, which runs validateNickname first. It then asks for confirmation when reborn is
 * checked, or calls saveUserInfo directly. saveUserInfo sends the nickname and reborn flag through
 * UserManager, passing a loading dialog to the callback. An isNew extra swaps the normal reborn
 * option for the first-time layout.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvolix.poppy.a.DialogHelper;
import com.melvolix.poppy.a.UserManager;
import com.melvolix.poppy.b.UserInfo;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.Log;
import com.melvolix.poppy.widget.CheckBox;
import com.melvolix.poppy.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;

/**
 * “大厅”页面用户信息修改
 * 
 */
public class HallUserEditActivity extends BaseActivity {
	private EditText nicknameInput;
	CheckBox rebornCheckBox;
	private LinearLayout normalLayout, firstTimeLayout;
	private UserInfo userInfo;
	/**
	 * Stays false unless the isNew extra is true; it is also sent as the isFirstTime value on
	 * save.
	 */
	private boolean isNewUser = false;
	UserManager userManager;
	private DialogHelper dialogHelper;

	final void showToast(String msg) {
		Toast t = Toast.makeText(HallUserEditActivity.this, msg,
				Toast.LENGTH_SHORT);
		t.show();
	}

	/**
	 * 初始化页面上的各元素以及事件
	 */
	private void initViews() {
		userManager = new UserManager(this);
		userInfo = userManager.getUserInfo();
		dialogHelper = new DialogHelper(this);
		
		rebornCheckBox = (CheckBox) findViewById(R.id.reborn_option_checkbox);
		nicknameInput = (EditText) findViewById(R.id.reset_username);
		normalLayout = (LinearLayout) findViewById(R.id.normal_choose_reborn);
		firstTimeLayout = (LinearLayout) findViewById(R.id.first_time_attribute);
		
		// The stored UserInfo must be non-null here, since its nickname prefills the field.
		nicknameInput.setText(userInfo.getNickname());
		
		// 点击键盘回车，自动保存
		nicknameInput.setOnEditorActionListener(new NicknameEditorActionListener(this));
		
		// 重写回车事件 当用户点击键盘的回车键，开始验证用户名
		nicknameInput.setOnKeyListener(new NicknameKeyListener(this));
		
		final Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// getBoolean returns false for a missing key, so the normal layout remains.
			isNewUser = bundle.getBoolean("isNew");
			if (isNewUser) {
				normalLayout.setVisibility(View.GONE);
				firstTimeLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 用于验证当前用户名是否符合规则
	 */
	private boolean validateNickname() {
		// 捕获输入的昵称，看是否为空
		String nickname = (nicknameInput.getText().toString());
		// Empty input is checked first so it gets its own message rather than the
		// invalid-character one.
		if (nickname.equals("")) {
			showToast(getString(R.string.error_cannot_empty));
			return false;
		}
		// 匹配正则表达，看名称是否是由字母、汉字、数字、横线或下划线组成
		String pattern = "^[a-zA-Z\u4e00-\u9fff][a-zA-Z0-9\\_\\-\u4e00-\u9fff]*";
		Pattern r = Pattern.compile(pattern);
		Matcher m = r.matcher(nickname);
		if (!m.matches()) {
			showToast(getString(R.string.error_cannot_contain_invalid_character));
			return false;
		}
		// 看长度是否在4到16个字符之间，汉字按两个字符计算
		String nicknameReplace = nickname.replaceAll("[\u4e00-\u9fff]", "aa");
		int length = nicknameReplace.length();
		Log.debug("nickname", "length:" + length);
		if (length < 4) {
			showToast(getString(R.string.error_cannot_less_six_character));
			return false;

		}
		if (length > 16) {
			showToast(getString(R.string.error_cannot_larger_sixteen_character));
			return false;
		}
		return true;

	}

	/**
	 * 尝试保存用户输入
	 */
	final void saveUserInfo() {
		Log.debug("HallUserEditActivity", "saveUserInfo");
		LoadingDialog progressDialog = new LoadingDialog(this,
				getString(R.string.attemp_save_user_information));
		// A new loading dialog is made per call and handed to SaveUserInfoCallback together with
		// this activity.
		progressDialog.showLoading();

		final String nickname = (nicknameInput.getText().toString());
		Log.debug("nickname", nickname);
		// 提交昵称和是否重生
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("nickname", nickname));
		// The reborn flag is sent as "1" when checked and "0" otherwise.
		params.add(new BasicNameValuePair("reborn",
				rebornCheckBox.isChecked() ? "1" : "0"));

		userManager.updateUserInfo(params, new SaveUserInfoCallback(this, progressDialog));
		// Both flags are recorded as "true" or "false" strings.
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("isFirstTime", String.valueOf(isNewUser));
		values.put("isReborn", String.valueOf(rebornCheckBox.isChecked()));
		com.umeng.a.a_2.a(this, "Nickname_Change", values);
	}

	/**
	 * 校验昵称，选择了重生时先确认再保存
	 */
	public void confirmAndSave() {
		// 检查用户名是否合法，不合法则弹出提示，不保存
		if (!validateNickname()) {
			return;
		}

		// Reborn needs a second confirmation before anything is sent; both dialog listeners
		// receive this activity.
		if (rebornCheckBox.isChecked()) {
			// 选择了重生，弹出确认框
			String title = getString(R.string.confirm_reborn);
			String message = getString(R.string.reborn_and_lose_all_floss);
			dialogHelper.showConfirm(title, message, new RebornConfirmListener(this),
					new RebornCancelListener(this));
		} else {
			// 提交用户信息
			saveUserInfo();
		}
	}

	/**
	 * 点击顶部“返回按钮”
	 * @param v
	 */
	public void onBackClick(View v) {
		onBackPressed();
	}

	/**
	 * 用户点击返回键
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.edit_stay, R.anim.edit_slide_out);
	}

	/**
	 * 用户点击重生选项
	 * @param v
	 */
	public void onClickReborn(View v) {
		// Toggles the checkbox, so tapping anywhere on the option row flips its state.
		if (rebornCheckBox.isChecked()) {
			rebornCheckBox.setChecked(false);
		} else {
			rebornCheckBox.setChecked(true);
		}
	}

	/**
	 * 用户点击「保存」按钮
	 * @param v
	 */
	public void onClickSaveButton(View v) {
		confirmAndSave();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hall_edit_user);
		initViews();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
