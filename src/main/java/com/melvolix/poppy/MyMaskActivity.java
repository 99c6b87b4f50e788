/*
 * Edits the profile nickname and gender, with an optional reborn mode. initServices reads the
 * profile once into userInfo, which later checks use as the baseline, and initViews fills the
 * views from it before attaching the text, gender and checkbox listeners. confirmGenderChange asks
 * to turn on reborn mode when the gender changes without it, a save in reborn mode asks for
 * confirmation first, and saveProfile posts nickname, gender and reborn flag through UserManager.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.InputValidator;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.widget.MEditText;

import java.util.HashMap;

/**
 * This activity allows user to update his/her own profile
 */
public class MyMaskActivity extends BaseActivity {
    private MEditText nicknameText;
    RadioGroup genderGroup;
    CheckBox rebornCheckBox;
    private Button saveButton;

    /**
     * Profile read in initServices; updateSaveButtonState and confirmGenderChange compare the
     * current inputs against it.
     */
    UserInfo userInfo;
    /**
     * Set true while initViews checks the gender radio from code, so confirmGenderChange ignores
     * that change.
     */
    boolean suppressListeners;

    private UserManager accountService;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_mask_layout);

        // initServices must run first, because initViews reads userInfo.
        initServices();
        initViews();
    }


    private void initServices() {
        accountService = new UserManager(this);
        userInfo = accountService.getProfile();
        handler = new Handler();
    }

    private void initViews() {
        nicknameText = (MEditText) findViewById(R.id.nickname);
        genderGroup = (RadioGroup) findViewById(R.id.gender);
        rebornCheckBox = (CheckBox) findViewById(R.id.reborn_checkbox);
        saveButton = (Button) findViewById(R.id.save_btn);

        nicknameText.setText(userInfo.nickname);

        suppressListeners = true;
        // A stored gender of 0 selects the female radio; any other value selects male.
        if (userInfo.gender == 0) {
            genderGroup.check(R.id.gender_female);
        } else {
            genderGroup.check(R.id.gender_male);
        }
        suppressListeners = false;

        // register change listeners
        nicknameText.setTextListener(new MaskTextWatcher(this));

        // register listeners
        genderGroup.setOnCheckedChangeListener(new MaskGenderCheckListener(this));
        rebornCheckBox.setOnCheckedChangeListener(new MaskSwitchListener(this));
    }

    /**
     * Asks the user to turn on reborn mode when the gender is changed outside of it.
     */
    final void confirmGenderChange(String gender, int revert_checked_id) {
        // Prompts only when reborn mode is off, the change is not from setup, and the picked tag
        // differs from the stored gender as text. E.g. stored 0 and tag "1": "1" is not "0", so
        // the dialog shows; revert_checked_id goes to GenderRevertDialogListener.
        if (!rebornCheckBox.isChecked() && !suppressListeners && !gender.equals("" + userInfo.gender)) {
            new DialogHelper(this).showOkCancelDialog(
                    "修改性别",
                    "必须在重生模式下才能修改性别，是否要开启重生模式？",
                    new MaskDialogPositiveListener(this),
                    new GenderRevertDialogListener(this, revert_checked_id)
            );
        }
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

    /**
     * Save is disabled only when the nickname and gender match the stored profile and reborn is
     * unchecked; any one difference enables it.
     */
    final void updateSaveButtonState() {
        // we should disable the save button if nothing is different than the server
        String nickname = nicknameText.getText().toString();
        RadioButton radioButton = (RadioButton)findViewById(genderGroup.getCheckedRadioButtonId());
        // The radio tag holds the gender as a numeric string, parsed below with Integer.valueOf; a
        // non-numeric tag would throw NumberFormatException.
        String gender = radioButton.getTag().toString();

        if (nickname.equals(userInfo.nickname) && userInfo.gender == Integer.valueOf(gender) && !rebornCheckBox.isChecked()) {
            saveButton.setEnabled(false);
        } else {
            saveButton.setEnabled(true);
        }
    }

    final void showShortToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    public void onClickRebornText(View v) {
        // setChecked fires the checkbox's change listener when the state flips, so tapping the
        // text acts like tapping the box.
        rebornCheckBox.setChecked(!rebornCheckBox.isChecked());
    }

    public void onClickSaveButton(View v) {

        String nickname = nicknameText.getText().toString();
        // The nickname is validated before anything else; a failure shows InputValidator.lastError
        // and nothing is saved.
        if (!InputValidator.isValidNickname(nickname)) {
            showShortToast(InputValidator.lastError);
            return;
        }

        RadioButton rdBtn = (RadioButton) findViewById(genderGroup.getCheckedRadioButtonId());
        final String gender = rdBtn.getTag().toString();


        // In reborn mode the save waits for MaskDialogConfirmListener; otherwise it goes straight
        // to saveProfile.
        if (rebornCheckBox.isChecked()) {
            final StringBuilder b = new StringBuilder();
            b.append("你确定要选择重生吗？\n");
            b.append("重生模式将清除你的所有好友关系、清空照片、删除对话记录和真人认证。同时你的心心也将清零。");

            new DialogHelper(this).showOkCancelDialog(
                    "修改性别",
                    b.toString(),
                    new MaskDialogConfirmListener(this), new DismissDialogListener(this)
            );
        } else {
            this.saveProfile();
        }
    }

    /**
     * Reads the inputs again when called, so it also works when called later from the confirm
     * dialog.
     */
    public void saveProfile() {
        // save the profile
        String nickname = nicknameText.getText().toString();
        RadioButton button = (RadioButton)findViewById(genderGroup.getCheckedRadioButtonId());
        String gender = button.getTag().toString();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("nickname", nickname);
        params.put("gender", gender);
        // The reborn flag is always sent, as "1" when checked and "0" otherwise.
        if (rebornCheckBox.isChecked()) {
            params.put("reborn", "1");
        } else {
            params.put("reborn", "0");
        }
        accountService.updateUserInfo(params, new MaskSaveCallback(this));
    }
}
