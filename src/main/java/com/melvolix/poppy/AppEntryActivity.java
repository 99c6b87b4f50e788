/*
 * Splash screen that shows the version and reads the stored profile once in onCreate. On each
 * onResume it posts one of three runnables to run 500 ms later, chosen by user state and by
 * whether a saved login exists. The package-private goto methods each open one next screen and
 * finish this activity.
 */
package com.melvolix.poppy;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.lib.SystemUtil;
import com.melvolix.poppy.manager.AppManager;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.model.UserInfo;

public class AppEntryActivity extends BaseActivity {	

	UserManager userManager;
	private UserInfo userInfo;
    private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_entry_layout);
        
        TextView versionNumberLabel = (TextView) findViewById(R.id.SplashScreenVersionNumber);
		AppManager appMan = new AppManager(this);
        versionNumberLabel.setText(appMan.getVersionName());

        userManager = new UserManager(getApplicationContext());
		userInfo = userManager.getProfile();
		
		handler = new Handler();

        com.umeng.a.f.c(this);
	}
	
    @Override
    public void onResume() 
    {
        super.onResume();
        
    	checkUserAndNavigate();
    }
    
	private void checkUserAndNavigate()
	{
		// A new user with a saved login gets the upgrade task, and a new user without one gets the
		// login check. Every other state gets AppEntryRunnable.
		if (userInfo.userState == UserInfo.UserState.USER_NEW) {
			if (userManager.getSavedLoginInfo() != null) {
				// This runs on every onResume, so coming back to this screen before it finishes
				// posts another delayed task.
				handler.postDelayed(new AppEntryUpgradeTask(this), 500);
			} else {
				handler.postDelayed(new LoginCheckRunnable(this), 500);
			}

		} else {
			handler.postDelayed(new AppEntryRunnable(this), 500);
		}		
	}
	
	final void gotoWebPage(String url) {
		// SystemUtil.init is called only on this path, before the welcome screen opens with the
		// given url.
		SystemUtil.init(this);
		IntentLauncher.openWelcome(this, url);
		sessionManager.finishActivity(this);
	}
	
	final void gotoGuide()
	{
		IntentLauncher.openLogin(this);
		sessionManager.finishActivity(this);
	}
	
	final void gotoRecommend()
	{
		IntentLauncher.openMainTab(this);
		sessionManager.finishActivity(this);
	}
}
