package com.melvolix.poppy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.model.StateHolder;

public class KaChaFilterActivity extends BaseActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {
	private RadioGroup rgGender;
	private RadioGroup rgPublic;
	private RadioGroup rgRealshoot;

	private TextView okText;
	private ImageView backImage;
	private StateHolder filterSettings = null;

	private int genderValue = 2;
	private int publicValue = 0;
	private int realshootValue = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kacha_filter);
		loadFilter();
		bindViews();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void bindViews() {
		rgGender = (RadioGroup) findViewById(R.id.rg_gender);
		rgPublic = (RadioGroup) findViewById(R.id.rg_public);
		rgRealshoot = (RadioGroup) findViewById(R.id.rg_realshoot);

		backImage = (ImageView) findViewById(R.id.img_back);
		okText = (TextView) findViewById(R.id.tv_ok);
		okText.setOnClickListener(this);
		backImage.setOnClickListener(this);

		switch (genderValue) {
		case 0:
			rgGender.check(R.id.rb_gender_female);
			break;
		case 1:
			rgGender.check(R.id.rb_gender_male);
			break;
		case 2:
			rgGender.check(R.id.rb_gender_normal);
			break;
		}

		switch (publicValue) {
		case 0:
			rgPublic.check(R.id.rb_public_normal);
			break;
		case 1:
			rgPublic.check(R.id.rb_public_picture);
			break;
		case 3:
			rgPublic.check(R.id.rb_public_video);
			break;
		}

		switch (realshootValue) {
		case 0:
			rgRealshoot.check(R.id.rb_realshoot_normal);
			break;
		case 1:
			rgRealshoot.check(R.id.rb_realshoot_yes);
			break;
		}
	}

	private void loadFilter() {
		filterSettings = StateHolder.getInstance(this);
		genderValue = filterSettings.kachaGender;
		publicValue = filterSettings.kachaPublic;
		realshootValue = filterSettings.kachaRealShoot;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	public void saveFilter() {
		int gender = rgGender.getCheckedRadioButtonId();
		int _public = rgPublic.getCheckedRadioButtonId();
		int realshoot = rgRealshoot.getCheckedRadioButtonId();

		switch (gender) {
		case R.id.rb_gender_normal:
			filterSettings.kachaGender = 2;
			break;
		case R.id.rb_gender_male:
			filterSettings.kachaGender = 1;
			break;
		case R.id.rb_gender_female:
			filterSettings.kachaGender = 0;
			break;
		}

		switch (_public) {
		case R.id.rb_public_normal:
			filterSettings.kachaPublic = 0;
			break;
		case R.id.rb_public_picture:
			filterSettings.kachaPublic = 1;
			break;
		case R.id.rb_public_video:
			filterSettings.kachaPublic = 3;
			break;
		}

		switch (realshoot) {
		case R.id.rb_realshoot_normal:
			filterSettings.kachaRealShoot = 0;
			break;
		case R.id.rb_realshoot_yes:
			filterSettings.kachaRealShoot = 1;
			break;
		}

		filterSettings.save();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.tv_ok:
			saveFilter();
			setResult(408);
			onBackPressed();
			break;
		}
	}

}
