/*
 * Lets the user bind a phone number to their profile or remove an existing binding, and picks one
 * of two layouts at start-up. onCreate builds a UserManager, caches whether the profile already
 * has a phone, then inflates either the bind layout or the unbind layout. A profile without a
 * username gets the bind layout plus a modal notice. Clicks from either layout arrive at one
 * onClick, which sends the get-code and bind buttons to UserManager.bindPhone (without and with a
 * code) and the unbind button to a confirmation dialog. Results come back through separate
 * callback objects that are given this activity.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.InputValidator;
import com.melvolix.poppy.lib.IntervalTimer;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.widget.MEditText;

public class MyPhoneBindActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set once from the profile in initManager and read by checkBindState to choose the layout.
	 */
	private boolean hasPhone = false;

	UserManager bindManager;

	// elements
	MEditText numberInput;
	private MEditText codeInput;
	Button getCodeButton;
	private Button bindButton;
	TextView countdownLabel;

	ViewGroup codeBox;

	private Button unbindButton;

	private TextView boundPhoneLabel;

	IntervalTimer progressHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initManager();

		checkBindState();
	}

	private void initManager() {
		bindManager = new UserManager(this);
		hasPhone = bindManager.getProfile().hasPhone();
	}

	private void checkBindState() {
		// A username must exist before the phone state matters; without one the bind layout is
		// still inflated, so the screen has content behind the notice dialog.
		if (bindManager.getProfile().hasUsername()) {
			if (hasPhone) {
				showUnbindView();
			} else {
				showBindView();
			}
		} else {
			showBindView();
			new DialogHelper(this).showOkDialog(
					"\u63d0\u9192", "\u4f60\u8fd8\u6ca1\u6709\u8bbe\u7f6e\u7528\u6237\u540d\uff0c\u4e0d\u80fd\u7ed1\u5b9a\u624b\u673a\u53f7\uff01",
					new PhoneBindSuccessListener(this));
		}
	}

	final void showBindView() {
		// setContentView replaces the whole layout, so only the fields looked up here are valid
		// afterward; unbindButton and boundPhoneLabel keep whatever they held before.
		setContentView(R.layout.activity_my_phonebind_layout);

		numberInput = (MEditText) findViewById(R.id.phone_bind_number);
		codeInput = (MEditText) findViewById(R.id.phone_bind_code);
		getCodeButton = (Button) findViewById(R.id.phone_bind_getcode_btn);
		bindButton = (Button) findViewById(R.id.phone_bind_bind_btn);
		countdownLabel = (TextView) findViewById(R.id.phone_bind_countdown_label);
		codeBox = (ViewGroup) findViewById(R.id.phone_bind_code_box);

		// The code entry group starts hidden regardless of its visibility in the layout file.
		codeBox.setVisibility(View.GONE);

		getCodeButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
	}

	final void showUnbindView() {
		setContentView(R.layout.activity_my_phonebind_remove_layout);

		unbindButton = (Button) findViewById(R.id.phone_bind_unbind_btn);
		boundPhoneLabel = (TextView) findViewById(R.id.phone_bind_my_phone_number);

		unbindButton.setOnClickListener(this);

		// Splits the number into 3-4-4 groups, e.g. 12345678901 becomes "123 4567 8901". It needs
		// at least 11 characters, or substring throws StringIndexOutOfBoundsException, and any
		// characters past the eleventh are dropped.
		String number = bindManager.getProfile().phoneNumber;
		String formatNumber = String.format("%s %s %s",
				number.substring(0, 3), number.substring(3, 7),
				number.substring(7, 11));
		boundPhoneLabel.setText(formatNumber);
	}

	@Override
	public void onClick(View v) {
		// One handler serves both layouts; an id only arrives here if its button exists in the
		// current layout and had this listener set on it.
		switch (v.getId()) {
		case R.id.phone_bind_getcode_btn:
			requestCode();
			break;
		case R.id.phone_bind_bind_btn:
			bindPhone();
			break;
		case R.id.phone_bind_unbind_btn:
			confirmUnbind();
			break;
		default:
			break;
		}
	}

	// actions
	private void requestCode() {
		String number = numberInput.getText().toString();
		// When validation fails, InputValidator.lastError holds the message from the failing
		// check, and it is shown as a toast.
		if (InputValidator.isValidPhone(number)) {
			showProgress("\u6b63\u5728\u83b7\u53d6\u77ed\u4fe1\u7801\uff0c\u8bf7\u7a0d\u5019\u2026");
			// a null code only requests the SMS code
			bindManager.bindPhone(number, null,
					new SmsSendCallback(this));
		} else {
			showToast(InputValidator.lastError);
		}
	}

	private void bindPhone() {
		String number = numberInput.getText().toString();
		String code = codeInput.getText().toString();
		// The && short-circuits: with an invalid number isValidCode is not called, so lastError
		// describes the number, not the code.
		if (InputValidator.isValidPhone(number)
				&& InputValidator.isValidCode(code)) {
			showProgress("\u6b63\u5728\u7ed1\u5b9a\uff0c\u8bf7\u7a0d\u5019\u2026");
			bindManager.bindPhone(number, code,
					new PhoneBindCallback(this));
		} else {
			showToast(InputValidator.lastError);
		}
	}

	private void confirmUnbind() {
		// The final null means no listener is given for the cancel button; only the confirm path
		// reaches PhoneUnbindDialogListener.
		new DialogHelper(this)
				.showOkCancelDialog("\u89e3\u9664\u7ed1\u5b9a", "\u4f60\u786e\u5b9a\u8981\u89e3\u9664\u4e0e\u8be5\u624b\u673a\u53f7\u7684\u7ed1\u5b9a\u5417\uff1f",
						new PhoneUnbindDialogListener(this), null);
	}

}
