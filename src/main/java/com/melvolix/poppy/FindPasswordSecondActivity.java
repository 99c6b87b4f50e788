/*
 * Lets the user set a new password after the phone step, using the user name, phone and code
 * passed as Intent extras. initData reads those extras and creates the UserManager before the
 * views are built, and onResume shows the user name. Tapping save checks the new password and its
 * repeat. If both pass, it shows progress and sends phone, code and password to verifyPhoneCode
 * with a callback that also holds the password. The inner SaveCallback opens the main tab and
 * closes the other activities when the returned user is in the OK state. On error it opens the
 * login screen instead.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.InputValidator;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.widget.MEditText;

public class FindPasswordSecondActivity extends BaseActivity implements View.OnClickListener {

    UserManager presenter;

    String userName = null;
    private String userPhone = null;
    private String verifyCode = null;

    private MEditText passwordInput = null;
    private MEditText repeatPasswordInput = null;
    private TextView userNameLabel = null;
    private Button saveButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initViews();
    }

    private void initData() {
        presenter = new UserManager(this);
        // Each of these three values is null when the launching Intent did not include that extra.
        userName = getIntent().getStringExtra("KEY_USER_NAME");
        userPhone = getIntent().getStringExtra("KEY_USER_PHONE");
        verifyCode = getIntent().getStringExtra("KEY_CODE");
    }

    private void initViews() {
        setContentView(R.layout.activity_find_password_second_layout);

        userNameLabel = (TextView) findViewById(R.id.tv_username);
        passwordInput = (MEditText) findViewById(R.id.et_input_password);
        repeatPasswordInput = (MEditText) findViewById(R.id.et_repeat_input_password);
        saveButton = (Button) findViewById(R.id.bt_save);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label is written in onResume, so it is set again each time the screen comes back to
        // the foreground. userName never changes after initData, so the text stays the same.
        userNameLabel.setText(userName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_save: {
                submitNewPassword();
                break;
            }
        }
    }

    private void submitNewPassword() {
        String newPassword = passwordInput.getText().toString();
        String verifyPassword = repeatPasswordInput.getText().toString();
        // The repeat is compared only if isValidPassword passes, so lastError always describes the
        // first rule that failed.
        if (InputValidator.isValidPassword(newPassword) && InputValidator.passwordsMatch(newPassword, verifyPassword)) {
            showProgress("正在保存，请稍候…");
            // The repeat entry is the one sent. passwordsMatch has just compared it with the first
            // entry.
            presenter.verifyPhoneCode(userPhone, verifyCode, verifyPassword, new FindPasswordSaveCallback(this, verifyPassword));
        } else {
            showToast(InputValidator.lastError);
        }
    }

    class SaveCallback implements ResultCallback {
        @Override public void onSuccess(Object data) {
            dismissProgress();
            UserInfo user = (UserInfo) data;
            // A user in any other state leaves this screen open with the progress dialog gone and
            // no message shown.
            if (UserInfo.UserState.USER_OK == user.userState) {
                IntentLauncher.openMainTabWithTip(FindPasswordSecondActivity.this, true);
                // The main tab is started before finishAllExcept runs, so the new MainTabActivity
                // survives while every other activity, this one included, is closed.
                sessionManager.finishAllExcept(MainTabActivity.class);
            }
        }
        @Override public void onError(String msg) {
            // On error the message is not shown. The login screen opens and this activity is
            // finished.
            IntentLauncher.openLogin(FindPasswordSecondActivity.this);
            sessionManager.finishActivity(FindPasswordSecondActivity.this);
        }
    }
}
