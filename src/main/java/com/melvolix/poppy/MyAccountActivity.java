/*
 * Lets the user set a password, and also choose a username when the stored profile has none yet.
 * onCreate binds the views, builds a UserManager and calls refreshView, which shows either a fixed
 * label with the stored username or an editable username field. A save click validates the inputs,
 * builds a parameter map, shows a loading dialog and passes the update to UserManager with an
 * AccountPasswordCallback.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.InputValidator;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.widget.MEditText;
import com.melvolix.poppy.widget.ProgressDialogHelper;

import java.util.HashMap;

/**
 * Class that handles account related operations
 */
public class MyAccountActivity extends BaseActivity {
    /**
     * Built in initAccountService; every profile read and update in this activity goes through it.
     */
    private UserManager accountService;

    /**
     * Created lazily by showLoading and set back to null by hideLoading, so each save gets a new
     * dialog.
     */
    ProgressDialogHelper loadingDialog;
    private TextView usernameLabel;
    private MEditText usernameText;

    private MEditText passwordText;
    private MEditText repeatPasswordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account_layout);
        usernameLabel = (TextView) findViewById(R.id.username_label);
        usernameText = (MEditText) findViewById(R.id.username_text);

        passwordText = (MEditText) findViewById(R.id.password);
        repeatPasswordText = (MEditText) findViewById(R.id.repeat_password);

        initAccountService();
        refreshView();
    }

    private void initAccountService() {
        accountService = new UserManager(this);
    }

    /**
     * A username can be picked only once: with none stored, the editable field shows; otherwise
     * the label shows the stored name and the field is hidden.
     */
    final void refreshView() {
        UserInfo info = accountService.getProfile();
        if (!info.hasUsername()) {
            usernameLabel.setVisibility(View.GONE);
            usernameText.setVisibility(View.VISIBLE);
        } else {
            usernameLabel.setVisibility(View.VISIBLE);
            usernameLabel.setText(info.username);
            usernameText.setVisibility(View.GONE);
        }

        // Both password fields are emptied on each refresh, so old input never stays on screen.
        passwordText.setText("");
        repeatPasswordText.setText("");
    }

    private void showShortToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    private void showLoading() {
        if (loadingDialog == null) loadingDialog = new ProgressDialogHelper(this, "正在保存，请稍候……");
        loadingDialog.show();
    }

    /**
     * Expects showLoading to have run since the last hideLoading; setting the field to null makes
     * the next showLoading build a new dialog.
     */
    final void hideLoading() {
        loadingDialog.dismiss();
        loadingDialog = null;
    }

    /**
     * Checks run in order: username (only when none is stored), password, then the repeat; the
     * first failure shows InputValidator.lastError and stops. E.g. stored username "amy", password
     * "abc123", repeat "abc124": the username check is skipped and passwordsMatch fails.
     */
    public void onClickSaveButton(View v) {
        final String username = usernameText.getText().toString();
        final String password = passwordText.getText().toString();
        final String repeatPassword = repeatPasswordText.getText().toString();

        // we disallow users to put password without username
        UserInfo info = accountService.getProfile();

        if (!info.hasUsername() && !InputValidator.isValidUsername(username)) {
            showShortToast(InputValidator.lastError);
            return;
        }
        if (!InputValidator.isValidPassword(password)) {
            showShortToast(InputValidator.lastError);
            return;
        }
        if (!InputValidator.passwordsMatch(password, repeatPassword)) {
            showShortToast(InputValidator.lastError);
            return;
        }

        // construct the params we are going to post to the server
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("password", password);
        // The username is sent only when the profile has none, matching the check above.
        if (!info.hasUsername()) params.put("username", username);

        // The dialog is shown before the request starts and stays up until hideLoading is called.
        showLoading();
        accountService.updateUserInfo(params, new AccountPasswordCallback(this));
    }


}
