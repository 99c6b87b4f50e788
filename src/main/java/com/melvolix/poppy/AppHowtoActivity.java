/*
 * Help screen with a checkbox that mirrors the guide preference. initViews reads the box state
 * from GuidePreferences.enabled, and onDestroy writes it back. A change therefore persists when
 * the screen is destroyed, not at the moment the box is ticked. The cells open the welcome screen
 * with an empty url, or BrowserActivity on the versioned help page.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.melvolix.poppy.lib.AppUtils;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.manager.BrowserManager;
import com.melvolix.poppy.widget.guide.GuidePreferences;

public class AppHowtoActivity extends BaseActivity {

	private CheckBox guideCheckBox;
	private GuidePreferences guideHelper;

	private BrowserManager webLauncher;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_howto_layout);
		
		// initHelpers must run first, because initViews reads guideHelper.enabled.
		initHelpers();
		initViews();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Runs after super.onDestroy, and still reads guideCheckBox, which initViews set in
		// onCreate.
		if (guideCheckBox.isChecked()) {
			guideHelper.enableGuide();
		} else {
			guideHelper.disableGuide();
		}		
	}

	private void initHelpers()
	{
		guideHelper = new GuidePreferences(this);
		webLauncher = new BrowserManager(this);
	}

	private void initViews()
	{
		guideCheckBox = (CheckBox) findViewById(R.id.guide_checkbox);
		guideCheckBox.setChecked(guideHelper.enabled);
	}

	public void onClickWelcomeCell(View view)
	{
		IntentLauncher.openWelcome(this, "");
	}

	public void onClickHelpCell(View view)
	{
		String template = "%s?v=%s&d=android";
		String url 		= "http://www.help.example/help/apphowto";
		String appVer 	= AppUtils.getVersionName(this);
		
		url = String.format(template, url, appVer);
		Bundle bundle 	= new Bundle();
		bundle.putString("url", url);
		// Both values travel as intent extras under the keys url and toolbar_hidden.
		bundle.putBoolean("toolbar_hidden", true);
		Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
