/*
 * Runs phone-number sign-in in two rounds held in authType: submitting a valid number first asks
 * for an SMS code, then submitting the five-character code verifies it. Before any input, onCreate
 * branches on Account.getStatus() to prepare the screen or show SIM and IMSI warnings. Every
 * request goes through sendAuthRequest, which builds the form parameters and hands them to
 * AuthRequestThread. The progress dialog, the submit button state and a 60-second resend countdown
 * are changed through package-visible helper methods.
 */
package com.melvolix.poppy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.melvolix.poppy.core.DialogHelper;
import com.melvolix.poppy.core.LogoutMode;
import com.melvolix.poppy.core.PageOpener;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.InitMode;
import com.melvolix.poppy.lib.Log;
import com.melvolix.poppy.lib.PhoneUtils;
import com.melvolix.poppy.lib.ToastUtils;
import com.melvolix.poppy.widget.LoadingDialog;

public class AuthActivity extends BaseActivity {

    static final int DIALOG_PROGRESSING = 0;
    /**
     * Static, so one timer is shared by every instance of this activity; startCountdown cancels it
     * before replacing it, so two countdowns started there never tick at once.
     */
    static CountDownTimer countdownTimer = null;
    LoadingDialog loadingDialog;

    String phoneNumber = "";
    // 1: request an SMS code, 2: verify the entered code
    int authType = 1;

    /**
     * Shared by the SIM and IMSI warning dialogs as their confirm or cancel action.
     */
    final DialogInterface.OnClickListener confirmListener = new AuthDialogListener(this);

    private final TextView.OnEditorActionListener editorActionListener = new AuthEditorActionListener(this);

    /**
     * Becomes true in onCreate for a new user and after an interrupt-jump logout; nothing in this
     * class sets it back to false.
     */
    boolean authSent = false;
    /**
     * Count resend taps and submit taps respectively; neither is reset in this class.
     */
    int smsRequestCount = 0;
    int submitCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("[AuthActivity] onCreate");
        
        super.initActivity(savedInstanceState, InitMode.NO_USER_CHECK);
        
        setContentView(R.layout.login);

        EditText editTextPhone = (EditText) findViewById(R.id.editTextPhone);
        editTextPhone.setOnEditorActionListener(editorActionListener);

        EditText editTextAuthCode = (EditText) findViewById(R.id.editTextAuthCode);
        editTextAuthCode.setOnEditorActionListener(editorActionListener);


        // Chooses the starting state from the account status; statuses not listed, such as a plain
        // USER_OK without the interrupt flag, leave the empty form as it is.
        switch (Account.getStatus()) {
        case USER_NEW:
            authSent = true;
            com.umeng.a.a_2.b(this, "General_AuthTime");
            com.umeng.a.a_2.a(this, "Auth_InStatus", "USER_NEW");
            break;

        case USER_OK:
            // When launched with isInterruptJump, a signed-in user is logged out with data kept
            // and their status cleared, so they must authorize again; a dialog explains the
            // version update.
            if (this.isInterruptJump()) {
                sessionManager.logout(LogoutMode.SAFELY_WITH_DATA);
                Account.clearStatus();
                authSent = true;
                showMessageDialog(R.string.auth_version_update);
                com.umeng.a.a_2.a(this, "Auth_InStatus", "INTERRUPT_JUMP");
            }

            break;

        case SIM_NOT_READY:
            com.umeng.a.a_2.a(this, "Auth_InStatus", "SIM_NOT_READY");
            // No SIM or an invalid SIM gets a message whose button runs confirmListener, the same
            // action used when the IMSI-changed prompt is cancelled.
            showMessageDialog(R.string.need_sim_card, confirmListener);
            break;

        case IMSI_INVALID:
            com.umeng.a.a_2.a(this, "Auth_InStatus", "IMSI_INVALID");
            showMessageDialog(R.string.sim_card_invalid, confirmListener);
            break;

        case IMSI_CHANGED:
            showConfirmDialog(R.string.imsi_changed, new ImsiChangedListener(this), confirmListener);
            com.umeng.a.a_2.a(this, "Auth_InStatus", "IMSI_CHANGED");
            break;

        default:
            break;
        }
    }

    private void showMessageDialog(int message) {
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showMessage(getString(message), null);
    }

    /**
     * Status 0 ends the countdown, showing the get-code label and making it tappable again; status
     * 1 shows the seconds left and blocks taps; any other status changes nothing.
     */
    private void updateCountdownView(int status, int countdown) {
        
        TextView textViewCountdown = (TextView) findViewById(R.id.textViewCountdown);

        switch (status) {
        case 0:
            textViewCountdown.setText(R.string.get_auth_completed);
            textViewCountdown.setClickable(true);
            break;

        case 1:
            textViewCountdown.setClickable(false);
            // Fills the seconds into the table_get_sms format; for example, a countdown of 42 puts
            // the string "42" into the label.
            String countdownLabel = String.format(getString(R.string.table_get_sms), String.valueOf(countdown));
            textViewCountdown.setText(countdownLabel);
            break;
        }
    }
    
    private void showMessageDialog(int message, DialogInterface.OnClickListener listener) {
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showMessage(getString(message), listener);
    }

    private void showConfirmDialog(int message, DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        DialogHelper dialogHelper = new DialogHelper(this);
        dialogHelper.showConfirm(getString(message), confirmListener, cancelListener);
    }

    /**
     * Every request carries the phone number, country code 86, SIM info and platform. Type 1 adds
     * the auth key for sending a code, type 2 adds the entered code, and any other type sends only
     * the common fields.
     */
    private void sendAuthRequest(int type, String phoneNumber, String authCode) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        Log.d("[AuthActivity] Authorizing type " + String.valueOf(type) + ", sending... PN: " + phoneNumber + " PK: " + Account.getPk() + " IMSI: "
                + Account.getImsi());

        params.add(new BasicNameValuePair("pn", phoneNumber));
        params.add(new BasicNameValuePair("cc", "86"));
        params.add(new BasicNameValuePair("si", Account.getSimInfo()));
        params.add(new BasicNameValuePair("dv", "Android"));

        switch (type) {
        case 1:
            params.add(new BasicNameValuePair("pk", Account.getAuthPk()));
            break;

        case 2:
            params.add(new BasicNameValuePair("ac", authCode));
            break;

        default:
            break;
        }

        // The type is passed on along with the parameters; start() is the last step, and nothing
        // in this method waits for or reads a reply.
        AuthRequestThread player = new AuthRequestThread(this, type, params);
        player.start();
    }

    private void requestCode(String phoneNumber) {
        sendAuthRequest(1, phoneNumber, null);
    }

    private void verifyCode(String phoneNumber, String authCode) {
        sendAuthRequest(2, phoneNumber, authCode);
    }

    /**
     * Shows or hides the countdown label and code field together; showing also moves focus to the
     * code field so the SMS code can be typed straight away.
     */
    private void setCodeInputVisible(boolean value) {
        
        TextView textViewCountdown = (TextView) findViewById(R.id.textViewCountdown);
        EditText editTextAuthCode = (EditText) findViewById(R.id.editTextAuthCode);
        
        if (!value) {
            textViewCountdown.setVisibility(View.GONE);
            editTextAuthCode.setVisibility(View.GONE);
        } else {
            textViewCountdown.setVisibility(View.VISIBLE);
            editTextAuthCode.setVisibility(View.VISIBLE);
            editTextAuthCode.requestFocus();
        }
    }

    /**
     * Status 0 disables the button and shows a submitting label while a request is out; status 1
     * restores the normal label and enables it; other values are ignored.
     */
    final void setSubmitButtonState(int status) {
        Button buttonSubmit = (Button) findViewById(R.id.button1);
        switch (status) {
        case 0:
            buttonSubmit.setEnabled(false);
            buttonSubmit.setText(R.string.button_submitting);
            break;

        case 1:
            buttonSubmit.setText(R.string.submit_button);
            buttonSubmit.setEnabled(true);
            break;

        }
    }

    final void fillPhoneNumber() {
        if (Account.getProfile() != null) {
            EditText editTextPhone = (EditText) findViewById(R.id.editTextPhone);
            editTextPhone.setText(Account.getProfile().getPhoneNumber());
        }
    }

    /**
     * Returns false when the intent has no extras; getBoolean also yields false when the key is
     * absent.
     */
    private boolean isInterruptJump() {
        Bundle bundle = getIntent().getExtras();

        if (bundle == null)
            return false;
        return bundle.getBoolean("isInterruptJump");
    }

    final void startCountdown() {
        cancelCountdown();
        // Runs for 60 000 ms with a 1 000 ms tick, so the timer fires about 60 ticks before it
        // finishes.
        countdownTimer = new AuthCountdownTimer(this, 60 * 1000, 1 * 1000);
        countdownTimer.start();
    }

    private void cancelCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DIALOG_PROGRESSING builds a dialog, and its LoadingDialog is kept in loadingDialog;
        // any other id returns null.
        Dialog dialog = null;

        switch (id) {
        case DIALOG_PROGRESSING:
            String prompt = "正在验证...";
            loadingDialog = new LoadingDialog(this, prompt);
            dialog = loadingDialog.getDialog();
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        }
    }

    /**
     * Marks the account authorized before opening HomeActivity, then finishes this activity so
     * going back from home does not return to this screen.
     */
    protected void goToHome() {
        Account.setAuthorized(true);
        startActivity(new Intent(this, HomeActivity.class));
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
        finish();
    }

    /**
     * Locks the phone field against typing while keeping it clickable, so a tap goes to
     * PhoneEditClickListener instead of editing the number in place.
     */
    protected void enablePhoneEditClick() {
        EditText editText = (EditText) findViewById(R.id.editTextPhone);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setClickable(true);
        editText.setOnClickListener(new PhoneEditClickListener(this));
    }

    /**
     * Undoes enablePhoneEditClick and the second round: it clears and re-enables the phone field,
     * hides the code input, stops the countdown and returns authType to 1.
     */
    protected void resetAuthState() {
        EditText editText = (EditText) findViewById(R.id.editTextPhone);
        editText.setText("");
        editText.setFocusableInTouchMode(true);
        editText.setFocusable(true);
        editText.requestFocus();
        editText.setOnClickListener(null);
        
        setCodeInputVisible(false);
        cancelCountdown();

        authType = 1;
        phoneNumber = "";
    }

    /**
     * Resends the code for the number stored at the last valid submit, not the field's current
     * text, and restarts the 60-second countdown.
     */
    public void onClickButtonGetSMS(View view) {
        
        smsRequestCount++;
        
        requestCode(phoneNumber);
        startCountdown();
    }

    public void onClickButtonSubmit(View view) {
        
        submitCount++;
        
        EditText editTextPhone = (EditText) findViewById(R.id.editTextPhone);
        String tempNumber = editTextPhone.getText().toString();

        // The number is stored and sent only once PhoneUtils accepts it; otherwise a toast asks
        // for a number and the button state is left untouched.
        if (PhoneUtils.isPhoneNumber(tempNumber)) {
            phoneNumber = tempNumber;
            setSubmitButtonState(0);
            switch (authType) {
            case 1:
                showDialog(DIALOG_PROGRESSING);
                requestCode(phoneNumber);
                break;

            case 2:
                EditText editTextAuthCode = (EditText) findViewById(R.id.editTextAuthCode);
                String authCode = editTextAuthCode.getText().toString();
                // The code must be exactly five characters, so "1234" is rejected with a toast;
                // the button is re-enabled here because no request goes out.
                if (authCode == null || authCode.equals("") || authCode.length() != 5) {
                    ToastUtils.show(AuthActivity.this, R.string.input_auth_code);
                    setSubmitButtonState(1);
                } else {
                    showDialog(DIALOG_PROGRESSING);
                    this.verifyCode(phoneNumber, authCode);
                }
                break;

            default:
                break;
            }
        } else {
            ToastUtils.show(AuthActivity.this, R.string.input_phone_number);
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so back never leaves this screen
        // for a previous activity.
        moveTaskToBack(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.auth_menu, menu);
        
        com.umeng.a.a_2.a(this, "Auth_ToMenu");
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);
        
        switch (item.getItemId()) {
        case R.id.item_about:
            Intent intent = new Intent(this, AboutActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
            break;

        case R.id.item_privacy:
            PageOpener pageOpener = new PageOpener(this);
            pageOpener.open("privacy");
            break;
        }

        return true;
    }
}
