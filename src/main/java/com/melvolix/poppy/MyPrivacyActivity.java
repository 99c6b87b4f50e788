/*
 * Shows the user's privacy switches as checkboxes backed by the shared AppSettings object, and
 * saves them through a SettingsManager created for the privacy settings type. onCreate loads the
 * settings and the manager first. bindViews then copies each setting into its checkbox before
 * attaching one shared change listener, so the initial state does not trigger saves. Each later
 * toggle writes the matching AppSettings field and asks the manager to schedule a save. Turning on
 * message destruction also raises a confirmation dialog, and the black-list row opens
 * MyPrivacyBlackActivity.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.SettingsManager;
import com.melvolix.poppy.model.AppSettings;

public class MyPrivacyActivity extends BaseActivity implements View.OnClickListener {

	private SettingsManager privacyManager;

	private AppSettings userSettings;

	private ViewGroup blackCell;

	private CheckBox nicknameCheckBox;

	private CheckBox phoneCheckBox;

	private CheckBox imageCheckBox;

	private CheckBox positionCheckBox;

	private CheckBox followOnlyCheckBox;

	private CheckBox rankCheckBox;

	CheckBox msgDestroyCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_privacy_layout);

		// initSettings must run before bindViews, which reads userSettings to set the checkboxes.
		initSettings();

		bindViews();
	}

	private void initSettings() {
		// Every toggle writes directly into the fields of this instance rather than into a copy
		// held by the activity.
		userSettings = AppSettings.getInstance(this);
		privacyManager = new SettingsManager(this,
				SettingsManager.SettingsType.SETTINGS_PRICACY);
	}

	private void bindViews() {
		nicknameCheckBox = (CheckBox) findViewById(R.id.nickname_checkbox);
		phoneCheckBox = (CheckBox) findViewById(R.id.phone_checkbox);
		imageCheckBox = (CheckBox) findViewById(R.id.image_checkbox);
		positionCheckBox = (CheckBox) findViewById(R.id.position_checkbox);
		msgDestroyCheckBox = (CheckBox) findViewById(R.id.my_msg_destroy_checkbox);
		followOnlyCheckBox = (CheckBox) findViewById(R.id.follow_only_checkbox);
		blackCell = (ViewGroup) findViewById(R.id.my_privacy_black_cell);
		rankCheckBox = (CheckBox) findViewById(R.id.rank_checkbox);

		nicknameCheckBox.setChecked(userSettings.nicknameAvailable);
		phoneCheckBox.setChecked(userSettings.phoneAvailable);
		imageCheckBox.setChecked(userSettings.imageAvailable);
		positionCheckBox.setChecked(userSettings.positionAvailable);
		followOnlyCheckBox.setChecked(userSettings.messageFollowOnly);
		msgDestroyCheckBox.setChecked(userSettings.myMsgDestroy);
		// The rank box is inverted: rank true shows it unchecked and rank false shows it checked,
		// and the listener applies the same inversion when it writes back.
		rankCheckBox.setChecked(!userSettings.rank);
		
		blackCell.setOnClickListener(this);

		// Listeners are attached only after every setChecked call above, because setChecked
		// notifies an attached listener when the state changes, which would schedule saves while
		// the screen is only loading.
		CheckedChangeListener listener = new CheckedChangeListener();
		nicknameCheckBox.setOnCheckedChangeListener(listener);
		phoneCheckBox.setOnCheckedChangeListener(listener);
		imageCheckBox.setOnCheckedChangeListener(listener);
		positionCheckBox.setOnCheckedChangeListener(listener);
		followOnlyCheckBox.setOnCheckedChangeListener(listener);
		msgDestroyCheckBox.setOnCheckedChangeListener(listener);
		rankCheckBox.setOnCheckedChangeListener(listener);
	}

	/**
	 * One instance is shared by all seven checkboxes and tells them apart by view id.
	 */
	private class CheckedChangeListener implements
			CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton button, boolean checked) {
			// Every change schedules a save.
			boolean needSave = true;
			switch (button.getId()) {
			case R.id.nickname_checkbox:
				userSettings.nicknameAvailable = checked;
				break;
			case R.id.phone_checkbox:
				userSettings.phoneAvailable = checked;
				break;
			case R.id.image_checkbox:
				userSettings.imageAvailable = checked;
				break;
			case R.id.rank_checkbox:
				// Mirrors the inversion in bindViews: checking the box stores rank = false, and
				// unchecking it stores rank = true.
				userSettings.rank = !checked;
				break;
			case R.id.position_checkbox:
				userSettings.positionAvailable = checked;
				break;
			case R.id.follow_only_checkbox:
				userSettings.messageFollowOnly = checked;
				break;
			// Turning the box on also opens a confirm dialog with separate destroy and cancel
			// listeners; cancel unchecks it, which schedules the save again.
			case R.id.my_msg_destroy_checkbox:
				// The field is updated before the dialog appears, so it already reads true while
				// the user has not yet answered.
				userSettings.myMsgDestroy = checked;
				if (checked) {
					confirmMsgDestroy();
				}
				break;
			// An id not listed here still reaches scheduleSave, because needSave is never cleared.
			default:
				break;
			}
			if (needSave) {
				privacyManager.scheduleSave();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_privacy_black_cell:
			// overridePendingTransition is called right after startActivity so that the slide
			// animation applies to this transition.
			Intent blackListIntent = new Intent(this,
					MyPrivacyBlackActivity.class);
			startActivity(blackListIntent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	private void confirmMsgDestroy() {
		new DialogHelper(this).showOkCancelDialog("提醒", "\u4ee5\u524d\u7684\u53d1\u9001\u8bb0\u5f55\u4e5f\u90fd\u5c06\u9500\u6bc1\uff0c\u662f\u5426\u7ee7\u7eed\uff1f", new PrivacyDestroyListener(
				this), new PrivacyCancelListener(this));
	}

}
