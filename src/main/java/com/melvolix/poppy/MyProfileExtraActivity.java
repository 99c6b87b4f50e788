/*
 * Edits the extra profile fields: birthday, constellation, character, habit and career. It loads
 * them from the cached profile and saves them with one updateUserInfo request. Birthday parts are
 * chosen from option lists through SelectListPopup pickers, with "保密" meaning undisclosed. On
 * save, "保密" becomes zeros in a "yyyy-MM-dd" string. updateConstellation derives the sign from
 * month and day and stores its array index in userProfile.constellation, which commit sends.
 * initOptions must run before initViews, because the pickers are built from the lists it fills.
 */
package com.melvolix.poppy;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.widget.MEditText;
import com.melvolix.poppy.widget.SelectListPopup;

import java.util.ArrayList;
import java.util.HashMap;

public class MyProfileExtraActivity extends BaseActivity implements View.OnClickListener {
	private MEditText characterInput;
	private MEditText habitInput;
	private MEditText careerInput;
	private ArrayList<String> yearOptions;
	private ArrayList<String> monthOptions;
	private ArrayList<String> dayOptions;
	/**
	 * Points at the list behind the picker most recently opened; onClick sets it before showing
	 * each date picker.
	 */
	private ArrayList<String> currentOptions;
	Button saveButton;
	TextView yearLabel;
	TextView monthLabel;
	TextView dayLabel;
	private TextView tipText;
	TextView constellationLabel;
	private SelectListPopup yearPicker; // 年份选择
	private SelectListPopup monthPicker; // 月份选择
	private SelectListPopup dayPicker; // 日期选择
	private SelectListPopup constellationPicker; // 星座选择
	private UserManager profileManager;
	/**
	 * Loaded once in onCreate. Its constellation field is changed by updateConstellation and read
	 * back by commit.
	 */
	UserInfo userProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile_extra_layout);
		profileManager = new UserManager(this);
		userProfile = profileManager.getProfile();
		initOptions();
		initViews();
	}

	private void initOptions() {
		// 1. 年份列表
		yearOptions = new ProfileExtraListA(this);
		// Index 0 is the undisclosed option, followed by years 2002 down to 1964: 39 years, 40
		// entries in all.
		yearOptions.add("保密");
		for (int year = 2002; year >= 1964; year--) {
			yearOptions.add("" + year);
		}

		// 2. 月列表
		monthOptions = new ProfileExtraListB(this);
		monthOptions.add("保密");
		for (int month = 1; month <= 12; month++) {
			// Pads to two digits so the values match the MM part of birth_date; for example 7
			// becomes "07". The list has 13 entries.
			if (month < 10) {
				monthOptions.add("0" + month);
			} else {
				monthOptions.add("" + month);
			}
		}
		// 3. 日期列表(默认显示31)
		dayOptions = new ProfileExtraListC(this);
		dayOptions.add("保密");
		// Always offers 31 days, whatever month is chosen.
		for (int day = 1; day <= 31; day++) {
			if (day < 10) {
				dayOptions.add("0" + day);
			} else {
				dayOptions.add("" + day);
			}
		}
	}

	private void initViews() {
		characterInput = (MEditText) findViewById(R.id.et_character);
		habitInput = (MEditText) findViewById(R.id.et_habit);
		careerInput = (MEditText) findViewById(R.id.et_career);
		tipText = (TextView) findViewById(R.id.tv_text);
		saveButton = (Button) findViewById(R.id.save_more_profile);
		constellationLabel = (TextView) findViewById(R.id.constellation);
		yearLabel = (TextView) findViewById(R.id.date_year);
		monthLabel = (TextView) findViewById(R.id.date_mouth);
		dayLabel = (TextView) findViewById(R.id.date_day);

		// 1. 选择年份
		yearPicker = new SelectListPopup(this, "选择年份", yearOptions);
		yearPicker.setOnSelectListener(new ProfileExtraPickerCallbackA(this));
		// 2. 选择月份
		monthPicker = new SelectListPopup(this, "选择月份", monthOptions);
		monthPicker.setOnSelectListener(new ProfileExtraPickerCallbackB(this));
		// 3. 选择天
		dayPicker = new SelectListPopup(this, "选择天", dayOptions);
		dayPicker.setOnSelectListener(new ProfileExtraPickerCallbackC(this));
		// 4. 点击事件
		constellationLabel.setOnClickListener(this);
		yearLabel.setOnClickListener(this);
		monthLabel.setOnClickListener(this);
		dayLabel.setOnClickListener(this);

		LogUtils.logDebug("MyProfileExtraActivity", " [user constellation = ] " + userProfile.getConstellationName());
		// 1. 星座
		constellationLabel.setText(userProfile.getConstellationName());
		// 2. 性格
		characterInput.setText(userProfile.character.trim());
		// 3. 爱好
		habitInput.setText(userProfile.habit.trim());
		// 4. 职业
		careerInput.setText(userProfile.career.trim());
		// 5. 生日
		String birthDate = userProfile.birthDate;
		// An empty birth date becomes all zeros, so each of the three labels shows "保密".
		if (TextUtils.isEmpty(birthDate)) {
			birthDate = "0000-00-00";
		}
		try {
			// Each part is mapped on its own. A value with fewer than three parts, such as
			// "1990-05", sets year and month and then throws on the day. The exception is caught,
			// and the day label keeps its layout text.
			String[] dateArr = birthDate.split("-");
			yearLabel.setText("0000".equals(dateArr[0]) ? "保密" : dateArr[0]);
			monthLabel.setText("00".equals(dateArr[1]) ? "保密" : dateArr[1]);
			dayLabel.setText("00".equals(dateArr[2]) ? "保密" : dateArr[2]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// 防键盘
		tipText.setFocusable(true);
		tipText.setFocusableInTouchMode(true);
		// Focus goes to a non-editing TextView, so no input field takes focus when the screen
		// opens.
		tipText.requestFocus();

		// 检测
		characterInput.setTextListener(new ProfileExtraTextWatcher(this));
	}

	// 解析星座
	public void updateConstellation(String month, String day) {
		String constellationName;
		String[] constellations = getResources().getStringArray(R.array.constellation);
		if ("保密".equals(month) || "保密".equals(day)) {
			constellationName = "保密";
		} else {
			// Integer.valueOf parses zero-padded values, so "03" becomes 3.
			int monthIndex = Integer.valueOf(month);
			int dayIndex = Integer.valueOf(day);

			// For each month, the first day that belongs to the next list entry.
			int[] mydate = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

			// For example, month "03" and day "25": the cutoff is mydate[2] = 21 and 25 is not
			// below it, so the name is constellations[3 % length]. Day "10" would give
			// constellations[2].
			if (dayIndex < mydate[monthIndex - 1]) {
				constellationName = constellations[monthIndex - 1];
			} else {
				// 12 月下旬回到列表开头
				constellationName = constellations[monthIndex % constellations.length];
			}
		}

		constellationLabel.setText(constellationName);
		// Name-to-index lookup. If no entry matches, userProfile.constellation keeps its previous
		// value.
		for (int i = 0; i < constellations.length; i++) {
			if (constellationName.equals(constellations[i])) {
				userProfile.constellation = i;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 星座选择
		case R.id.constellation:
			showConstellationDialog();
			break;
		// 年份选择
		case R.id.date_year:
			// currentOptions is set before the popup opens, so it always refers to the list of the
			// popup shown last.
			currentOptions = yearOptions;
			yearPicker.show(yearLabel.getRootView());
			break;
		// 月份选择
		case R.id.date_mouth:
			currentOptions = monthOptions;
			monthPicker.show(monthLabel.getRootView());
			break;
		// 日期选择
		case R.id.date_day:
			currentOptions = dayOptions;
			dayPicker.show(dayLabel.getRootView());
			break;
		}
	}

	private void showConstellationDialog() {

		LogUtils.logDebug("MyProfileExtraActivity", "show dialog .....");
		// Built lazily on the first tap from R.array.constellation and reused afterwards.
		if (constellationPicker == null) {
			CharSequence[] items = getResources().getTextArray(R.array.constellation);
			ArrayList<String> options = new ArrayList<String>();
			for (int i = 0; i < items.length; i++) {
				options.add(items[i].toString());
			}
			constellationPicker = new SelectListPopup(this, getString(R.string.constellaction_prompt), options);
			constellationPicker.setOnSelectListener(new ProfileExtraLevelCallback(this));
		}
		constellationPicker.show(constellationLabel.getRootView());
	}

	/**
	 * 重写点击事件 实现输入框失去焦点
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches not consumed by a child view reach here. Focus moves off the inputs and the
		// keyboard is hidden.
		tipText.setFocusable(true);
		tipText.setFocusableInTouchMode(true);
		tipText.requestFocus();

		hideKeyboard();
		return super.onTouchEvent(event);
	}

	/**
	 * 隐藏键盘
	 */

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of characterInput to identify the window whose keyboard is hidden.
		imm.hideSoftInputFromWindow(characterInput.getWindowToken(), 0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		hideKeyboard();
	}

	/** 保存个人资料 */
	public void commit(View view) {
		// 1.生日
		String year = yearLabel.getText().toString().trim();
		String month = monthLabel.getText().toString().trim();
		String day = dayLabel.getText().toString().trim();
		// Reverses the display mapping. For example, "保密", "05" and "12" give "0000-05-12".
		year = "保密".equals(year) ? "0000" : year;
		month = "保密".equals(month) ? "00" : month;
		day = "保密".equals(day) ? "00" : day;
		String birthDate = year + "-" + month + "-" + day;
		// 2.职位
		String career = careerInput.getText().toString().trim();
		// 3.爱好
		String habit = habitInput.getText().toString().trim();
		// 4.性格
		String character = characterInput.getText().toString().trim();
		// 5.星座
		String constellation = userProfile.constellation + "";

		LogUtils.logDebug("MyProfileExtraActivity", " [save constellation = ] " + constellation);
		HashMap<String, String> params = new HashMap<String, String>();
		// The constellation is sent as the decimal index, for example "3".
		params.put("constellation", constellation);
		params.put("birth_date", birthDate);
		params.put("career", career);
		params.put("habit", habit);
		params.put("character", character);

		// Disabled before the request so the form is not submitted twice while it runs;
		// ProfileExtraSaveCallback receives the outcome.
		saveButton.setEnabled(false);
		showProgress("更新中…");
		profileManager.updateUserInfo(params, new ProfileExtraSaveCallback(this));
	}
}
