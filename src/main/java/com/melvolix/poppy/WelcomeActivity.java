/*
 * Welcome screen whose pages scroll inside a ScrollerLayout. The first dot in the indicator row
 * starts selected, and the row and layout are passed to a WelcomeIndicatorListener for scroll
 * updates. The goTo extra names where entering leads: login, account upgrade or the main tab, each
 * closing this screen through the session manager. Any other value, or no value, just finishes the
 * screen.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.widget.ScrollerLayout;

public class WelcomeActivity extends BaseActivity {

	private String targetPage = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_app_welcome_layout);

		// getStringExtra returns null when goTo is absent; equalsIgnoreCase on each literal then
		// yields false, so a null value reaches the finish branch.
		targetPage = this.getIntent().getStringExtra("goTo");

		LinearLayout tipGroup = (LinearLayout) this
				.findViewById(R.id.welcome_bottom);
		((ImageView) tipGroup.getChildAt(0))
				.setImageResource(R.drawable.circledot_selected);

		ScrollerLayout welcomeLayout = (ScrollerLayout) this
				.findViewById(R.id.welcome_layout);
		welcomeLayout.setAfterScrollListener(new WelcomeIndicatorListener(this,
				tipGroup, welcomeLayout));
	}

	/*
	 * 入口点击
	 */
	public void onClickEnterance(View clickView) {
		if ("gotoLoginPage".equalsIgnoreCase(targetPage)) {
			IntentLauncher.openLogin(this);
			sessionManager.finishActivity(this);
		} else if ("gotoUpgradePage".equalsIgnoreCase(targetPage)) {
			IntentLauncher.openAccountUpgrade(this, 1);
			sessionManager.finishActivity(this);
		} else if ("gotoMainPage".equalsIgnoreCase(targetPage)) {
			IntentLauncher.openMainTabWithTip(this, true);
			sessionManager.finishAllExcept(MainTabActivity.class);
		} else {
			finish();
		}
	}

	/**
	 * 捕捉返回事件确保必须至少执行一次跳转
	 */
	@Override
	public boolean onKeyDown(int keyCoder, KeyEvent event) {
		boolean ret = false;
		if (keyCoder == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and routed to the entrance handler with a null view, which the
			// handler never reads.
			onClickEnterance(null);
			ret = true;
		} else {
			ret = super.onKeyDown(keyCoder, event);
		}

		return ret;
	}
}
