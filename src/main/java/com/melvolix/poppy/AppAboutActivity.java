/*
 * Shows the about screen with the app version, and offers public handlers that open feedback, an
 * update check, the market listing, and the privacy or contact pages. Taps on the content area
 * reach onClickcontent through onClick. Five quick taps there show the channel string from
 * AppManager in a toast and in a dialog. The tap state lives in lastClickTime and clickCount,
 * which only onClickcontent reads and resets.
 */
package com.melvolix.poppy;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.lib.ToastUtil;
import com.melvolix.poppy.manager.AppManager;
import com.melvolix.poppy.manager.BrowserManager;

public class AppAboutActivity  extends BaseActivity implements View.OnClickListener 
{
	/**
	 * Time of the previous counted tap in milliseconds. A value of 0 means no tap sequence is
	 * under way, so the next tap always takes the counting branch.
	 */
	private long lastClickTime = 0l;
	private int clickCount = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_about_layout);
		
		TextView versionNumberLabel = (TextView) findViewById(R.id.about_text_version);
		versionNumberLabel.setText(getVersionName());
		
		View aboutContentView = findViewById(R.id.about_content);
		aboutContentView.setOnClickListener(this);
	}

	public void onClickFeedBack(View v) {
		LogUtils.logDebug("view", v.toString());
		com.umeng.fb.k feedbackAgent = new com.umeng.fb.k(this);
		feedbackAgent.f();
	}
	
	public void onClickcontent(View v){
		long currentTime = System.currentTimeMillis();
		// Cancels any visible toast first, so each countdown toast replaces the previous one
		// instead of queuing behind it.
		ToastUtil.cancel();
		// five taps, each within 500 ms of the previous one, reveal the channel number
		if (0 != lastClickTime && currentTime - lastClickTime >= 500){
			// A gap of 500 ms or more restarts the sequence, with this tap counted as the first.
			clickCount = 1;
			lastClickTime = currentTime;
		} else {
			clickCount ++ ;
			// Trace from rest: the first tap finds lastClickTime at 0, so the count goes to 1.
			// Quick taps 2, 3 and 4 show 3, 2 and 1 remaining. The fifth tap reaches 5, resets
			// both fields and reveals the channel.
			if(clickCount >= 5) {
				clickCount = 0;
				lastClickTime = 0;
				ToastUtil.show(AppAboutActivity.this, "编号为:" + AppManager.getChannel(AppAboutActivity.this));
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(AppManager.getChannel(AppAboutActivity.this))
				.setCancelable(false)
				.setPositiveButton("知道了", new AppAboutDialogListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				// Skips the countdown toast on the very first tap, while lastClickTime is still 0.
				if(lastClickTime > 0) {
					ToastUtil.show(getApplicationContext(), String.format("再点击%d次，查看编号", 5-clickCount));
				}
				lastClickTime = currentTime;
			}
		}
	}
	
    public void onClickCheckUpdate(View checkupdateview) 
    {
        final TextView checkupdateET = (TextView) findViewById(R.id.about_text_checkupdate);
        checkupdateET.setText("正在检查，请稍候……");

		com.umeng.update.c_2.a(this); 
        com.umeng.update.c_2.b(false);
        com.umeng.update.c_2.c(false);
        
        com.umeng.update.c_2.a(new UpdateCheckCallback(this, checkupdateET));
    }

	public void onClickGrade(View v)
	{
		// The market scheme with this package's name opens the app's own store listing in whatever
		// app handles that URI.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
		
	public void onClickPrivacy(View v) 
	{
		new BrowserManager(this).openPage("privacy");
	}

	private String getVersionName()
	{
		return "v" + new AppManager(this).getVersionName();
	}

	public void onClickContactUs(View v) 
	{
		new BrowserManager(this).openPage("contact");
	}

	@Override
	public void onClick(View v)
	{
		// onCreate registers this listener only on about_content, so other ids fall through with
		// no action.
		switch (v.getId()) 
		{
            case R.id.about_content:
            	onClickcontent(v);
				break;
		}
	}
}
