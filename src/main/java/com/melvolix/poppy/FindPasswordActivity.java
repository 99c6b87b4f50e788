/*
 * Handles the first step of password recovery by collecting a phone number and an SMS code.
 * onCreate creates the UserManager before building the views, and onClick sends each button tap
 * either to the code request or to the submit step. Both paths check input with InputValidator
 * first and show its last error as a toast when a check fails. When the checks pass, a progress
 * dialog is shown and the UserManager call gets a callback object built with this activity. For
 * verification, that object also gets the number and code, so any next step happens in those
 * callbacks.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.InputValidator;
import com.melvolix.poppy.lib.IntervalTimer;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.widget.MEditText;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    MEditText phoneInput;
    Button getCodeButton;
    IntervalTimer dialogHelper;

    private UserManager presenter;
    private boolean phoneBound = false;
    private Button bindButton;
    private MEditText codeInput;

    @Override
    protected void onCreate(Bundle instance) {
        super.onCreate(instance);
        // initData must run before initUi so that the UserManager exists before any click can
        // reach sendVerifyCode or submitBind.
        initData();
        initUi();
    }

    private void initData() {
        this.presenter = new UserManager(this);
        // This value is read once from the stored profile at creation and is not read again while
        // the screen stays open.
        this.phoneBound = presenter.getProfile().hasPhone();
    }

    private void initUi() {
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_find_password_layout);

        phoneInput = (MEditText) findViewById(R.id.phone_bind_number);
        codeInput = (MEditText) findViewById(R.id.phone_bind_code);
        getCodeButton = (Button) findViewById(R.id.phone_bind_getcode_btn);
        bindButton = (Button) findViewById(R.id.phone_bind_bind_btn);
        getCodeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons that got this listener in initViews reach here. Any other id
        // matches no case and does nothing.
        switch (v.getId()) {
            case R.id.phone_bind_getcode_btn: {
                sendVerifyCode();
                break;
            }
            case R.id.phone_bind_bind_btn: {
                submitBind();
                break;
            }
        }

    }

    private void sendVerifyCode() {
        String number = phoneInput.getText().toString();
        if (InputValidator.isValidPhone(number)) {
            showProgress("正在获取短信码，请稍候…");
            presenter.sendSmsCode(number, new FindPasswordSendCodeCallback(this));
        } else {
            // lastError is the message left by the check that just failed, so it is read right
            // after that check.
            showToast(InputValidator.lastError);
        }
    }

    private void submitBind() {
        String number = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        // && stops at the first false result. If the phone and the code are both bad, the phone
        // error is the one shown and the code is never checked.
        if (InputValidator.isValidPhone(number) && InputValidator.isValidCode(code)) {
            showProgress("正在处理，请稍候…");
            // The number and code go to verifyAuthCode and are also stored in the callback.
            presenter.verifyAuthCode(number, code, new FindPasswordVerifyCallback(this, number, code));
        } else {
            showToast(InputValidator.lastError);
        }
    }

}
