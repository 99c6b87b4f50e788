/*
 * Collects a new account's username, password, repeated password, nickname, gender and
 * constellation from the register screen and submits them through UserManager. onCreate builds the
 * UserManager and looks up every view before any click can arrive, because onClickRegisterButton
 * and togglePasswordVisibility read the fields those steps fill. The text fields are checked one
 * after another by InputValidator, and the first failure stops the submit with a toast of
 * InputValidator.lastError. When every check passes, a progress message is shown and register is
 * called with the data map and an AppRegisterResultCallback bound to this activity.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.InputValidator;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.widget.MEditText;

import java.util.HashMap;

public class AppRegisterActivity extends BaseActivity {

    /**
     * 用户名输入编辑框
     */
    private MEditText usernameInput;

    /**
     * 密码输入编辑框
     */
    private MEditText passwordInput;

    /**
     * 重复密码输入编辑框
     */
    private MEditText repeatPasswordInput;

    /**
     * 显示密码复选框
     */
    private CheckBox displayPasswordCheckBox;

    /**
     * 密码输入框
     */
    EditText passwordEditText;


    /**
     * 昵称输入编辑框
     */
    private MEditText nicknameInput;

    /**
     * 性别选择单选按钮组
     */
    private RadioGroup genderGroup;

    /**
     * 星座选择下拉框
     */
    private Spinner constellationSpinner;

    /**
     * 账号后台服务
     */
    private UserManager accountService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById only searches the current
        // content view.
        setContentView(R.layout.activity_app_register_layout);
        // initService runs first so accountService exists before any view can trigger a register
        // click.
        initService();
        initViews();
    }

    private void initService() {
        this.accountService = new UserManager(this.getApplicationContext());
    }


    private void initViews() {
        this.usernameInput = (MEditText) this.findViewById(R.id.username);
        this.passwordInput = (MEditText) this.findViewById(R.id.password);
        this.repeatPasswordInput = (MEditText) this.findViewById(R.id.repeat_password);
        this.nicknameInput = (MEditText) this.findViewById(R.id.nickname);
        this.genderGroup = (RadioGroup) this.findViewById(R.id.gender);
        this.constellationSpinner = (Spinner) this.findViewById(R.id.constellation);
        // Keeps the inner EditText of passwordInput; only this field's EditText is stored, not the
        // repeat field's.
        passwordEditText = passwordInput.getInputEditText();
        displayPasswordCheckBox = (CheckBox) this.findViewById(R.id.display_password);
        // The listener is given this activity rather than the checkbox state, so the toggle always
        // reads displayPasswordCheckBox directly.
        displayPasswordCheckBox.setOnCheckedChangeListener(new AppRegisterCheckedListener(this));

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void showToast4(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Checked shows the password as plain text and unchecked masks it again. Both branches move
     * the cursor to the end after swapping the transformation; with six characters typed, the
     * selection becomes 6.
     */
    @SuppressWarnings("deprecation")
    void togglePasswordVisibility(EditText passwordEditText) {
        if (displayPasswordCheckBox.isChecked()) {
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEditText.setSelection(passwordEditText.length());
        } else {
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEditText.setSelection(passwordEditText.length());
        }
    }


    /**
     * Checks run in order: username, password, matching repeat, then nickname. The toast text
     * always comes from InputValidator.lastError, and the first failed check returns before any
     * data is built or sent.
     */
    public void onClickRegisterButton(View v) {
        String username = this.usernameInput.getText().toString();
        if (!InputValidator.isValidUsername(username)) {
            showToast4(InputValidator.lastError);
            return;
        }

        String password = this.passwordInput.getText().toString();
        if (!InputValidator.isValidPassword(password)) {
            showToast4(InputValidator.lastError);
            return;
        }

        String repeatPassword = this.repeatPasswordInput.getText().toString();
        if (!InputValidator.passwordsMatch(password, repeatPassword)) {
            showToast4(InputValidator.lastError);
            return;
        }

        String nickname = this.nicknameInput.getText().toString();
        if (!InputValidator.isValidNickname(nickname)) {
            showToast4(InputValidator.lastError);
            return;
        }

        // The gender value sent is the tag of the checked radio button, not its visible label.
        RadioButton selRadio = (RadioButton) this.findViewById(this.genderGroup.getCheckedRadioButtonId());
        String gender = selRadio.getTag().toString();

        // The constellation is sent as the spinner's zero-based position, so the third entry is
        // sent as "2".
        int constellation = this.constellationSpinner.getSelectedItemPosition();

        HashMap<String, String> registerData = new HashMap<String, String>();

        registerData.put("username", username);
        registerData.put("password", password);
        registerData.put("nickname", nickname);
        registerData.put("gender", gender);
        registerData.put("constellation", constellation + "");
        // At registration the avatar is always sent as an empty string.
        registerData.put("avatar", "");


        // The progress message is shown before register is called; the callback it receives holds
        // this activity.
        this.showProgress("正在注册，请稍候…");

        this.accountService.register(registerData, new AppRegisterResultCallback(this));
    }


    /**
     * Opens the main tab with the tip flag set to true, then asks sessionManager to finish every
     * activity except MainTabActivity.
     */
    public void navigateToMainTab() {
        IntentLauncher.openMainTabWithTip(this, true);
        sessionManager.finishAllExcept(MainTabActivity.class);
    }

}
