/*
 * Launcher entry point: shows a splash, then routes to AuthActivity or HomeActivity according to
 * the user's AuthStatus. onCreate skips the user check, finishes at once if this is not the root
 * of its task, and otherwise sets up the session and analytics, adds a home-screen shortcut once,
 * and starts SplashTimer. Returning from WelcomeActivity with request code 1 also leads to
 * openNextScreen.
 */
package com.melvolix.poppy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.InitMode;
import com.melvolix.poppy.lib.Log;
import com.melvolix.poppy.manager.AuthStatus;
import com.melvolix.poppy.manager.SessionInitializer;

public class MainActivity extends BaseActivity {

	private final int splashDelay = 1300;
	
	protected void openWelcome() {
		Intent i = new Intent(this, WelcomeActivity.class);
		startActivityForResult(i, 1);
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

	/**
	 * Only USER_OK opens HomeActivity; USER_NEW and every other status open AuthActivity. finish()
	 * keeps the splash out of the back stack, and applyAnimation picks a slide transition over a
	 * fade.
	 */
	protected void openNextScreen(boolean applyAnimation) {
		AuthStatus s = this.userState.getStatus();
		Intent intent;
		switch (s) {
		case USER_NEW:
			intent = new Intent(this, AuthActivity.class);
			startActivity(intent);
			break;
		case USER_OK:
			intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			break;
		default:// default start auth activity to avoid crash
			intent = new Intent(this, AuthActivity.class);
			startActivity(intent);
			break;
		}
		if (applyAnimation) {
			overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
		} else {
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
		finish();
	}
	
	/**
	 * resultCode and the returned intent are ignored; any return under request code 1 moves on
	 * with the slide transition.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case 1:
			openNextScreen(true);
			break;
		default:
			break;
		};
	}

	private boolean hasShortcut() {
		boolean result = false;
        SharedPreferences sp = this.getSharedPreferences("MELVOLIX", Context.MODE_PRIVATE);
        result = sp.getBoolean("shortcut_exist", false);
        Log.d(TAG, "has short cut: " + result);
        return result;
	}
	
	/**
	 * Uses the launcher INSTALL_SHORTCUT broadcast with "duplicate" set to false. The preference
	 * is written right after the broadcast whether or not a launcher accepts it, so hasShortcut is
	 * then true and no second attempt is made.
	 */
	private void createShortcut() {
		// create shortcut if not exist
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name_splash));
        shortcutIntent.putExtra("duplicate", false);
        Intent action = new Intent("android.intent.action.MAIN");
        action.setClassName(this, this.getClass().getName());
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, action);
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.app_icon_72);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        
        this.sendBroadcast(shortcutIntent);
        
        SharedPreferences sp = this.getSharedPreferences("MELVOLIX", Context.MODE_PRIVATE);
        sp.edit().putBoolean("shortcut_exist", true).commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Log.print("[MainActivity] onCreate");
		super.createWithMode(savedInstanceState, InitMode.NO_USER_CHECK);

		// A launch that lands on top of an existing task finishes here, so no second splash is
		// shown over the running app.
		if (this.isTaskRoot() == false) {
			this.finish();
		} else {
			this.setContentView(R.layout.layout_main);
			new SessionInitializer(this);
			
			com.umeng.a.a_2.a(false);
			com.umeng.a.a_2.c(this);
			
			if (!this.hasShortcut()) {
				this.createShortcut();
			}
			
			new SplashTimer(this, 1300L, 2300L).start();
		}
	}

	public void onDestroy() {
		super.onDestroy();
		Log.print("[MainActivity] onDestroy");
	}
	
	/**
	 * Back is swallowed during the splash, so the user cannot leave before routing happens.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void onPause() {
		super.onPause();
		Log.print("[MainActivity] onPause");
	}
	
	public void onRestart() {
		super.onRestart();
		Log.print("[MainActivity] onRestart");
	}
	
	public void onResume() {
		super.onResume();
		Log.print("[MainActivity] onResume");
	}
	
	public void onStart() {
		super.onStart();
		Log.print("[MainActivity] onStart");
	}
	

	public void onStop() {
		super.onStop();
		Log.print("[MainActivity] onStop");
	}
	
}
