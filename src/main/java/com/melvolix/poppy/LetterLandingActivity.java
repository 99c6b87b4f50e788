/*
 * Handles a letter link that arrives either as a URI with host "source" and path /wxtimeline or
 * /sms, or as intent extras, and turns it into landingType and landingData. onCreate then checks
 * whether the letter is already stored, picks a layout for the type, and sets up the buttons: a
 * letter not yet stored gets a download button, started automatically when the network rules allow
 * it, and a stored letter gets the action button instead. LandingCallback, DownButtonClickListener
 * and SkipClickListener all receive this activity.
 */
package com.melvolix.poppy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melvolix.poppy.data.Letter;
import com.melvolix.poppy.data.LetterManager;
import com.melvolix.poppy.lib.AppInit;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.IdDecoder;
import com.melvolix.poppy.lib.Log;
import com.melvolix.poppy.lib.ToastUtils;
import com.melvolix.poppy.manager.AccountManager;
import com.melvolix.poppy.manager.LetterLoader;
import com.melvolix.poppy.manager.SyncManager;
import com.melvolix.poppy.widget.LetterLandingDownButton;

public class LetterLandingActivity extends BaseActivity {

	private LetterManager letterManager;
	private LetterLoader letterLoader;
	SyncManager syncManager;
	AccountManager networkManager;
	
	private String landingType; // "LETTER_LANDING_DATA_TYPE_WEIXIN" or "LETTER_LANDING_DATA_TYPE_SMS"
	private String landingData;
	/**
	 * Set only by checkLetterExists, which runs before setupButtons reads it.
	 */
	private boolean letterExists = false;
	LetterLandingDownButton downButton;
	Button actionButton;
	Context context;
	
	/**
	 * Both branches look the letter up by numeric oid. The weixin branch parses the first nine
	 * characters of the decoded data (for example "123456789abc" gives 123456789), while the sms
	 * branch parses the whole string. A stored letter with status 4 or 5 shows a toast and opens
	 * HomeActivity without finishing this one; status 6 or an open flag of 1 shows a toast only.
	 * Any failure, such as a null type, data shorter than nine characters or a non-numeric id, is
	 * caught, and letterExists stays false.
	 */
	private void checkLetterExists() {
		
		Log.print("[Landing] preCheck");
		
		try {
			if (landingType.equals("LETTER_LANDING_DATA_TYPE_WEIXIN")) {
				Log.print("[Landing] weixin");
				int oid = Integer.parseInt(landingData.substring(0, 9));
				
				Log.print("[Landing] " + landingData);
				Letter letter = letterManager.findLetter(oid, 2);
				Log.print("[Landing] " + oid);
				if (letter != null) {
					Log.print("[Landing] exists");
					letterExists = true;
					
					if (letter.getStatus() == 4 ||
							letter.getStatus() == 5) {
						ToastUtils.show(context, getString(R.string.landing_letter_intro_overdue));
						Intent intent = new Intent(this, HomeActivity.class);
						startActivity(intent);
					} else if ((letter.getStatus() == 6) || 
							(letter.getOpenFlag() == 1)) {
						ToastUtils.show(context, getString(R.string.landing_letter_intro_opened));
					}
				}
			} else if (landingType.equals("LETTER_LANDING_DATA_TYPE_SMS")) {
				
				Log.print("[Landing] sms");
				
				int oid = Integer.parseInt(landingData);
				Log.print("[Landing] " + landingData);
				Letter letter = letterManager.findLetter(oid, 2);
				Log.print("[Landing] " + oid);
				if (letter != null) {
					Log.print("[Landing] exists");
					letterExists = true;
					
					if (letter.getStatus() == 4 ||
							letter.getStatus() == 5) {
						ToastUtils.show(context, getString(R.string.landing_letter_intro_overdue));
						Intent intent = new Intent(this, HomeActivity.class);
						startActivity(intent);
					} else if ((letter.getStatus() == 6) || 
							(letter.getOpenFlag() == 1)) {
						ToastUtils.show(context, getString(R.string.landing_letter_intro_opened));
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Runs after setContentView so the buttons can be found. letterManager is created earlier, in
	 * onCreate, because checkLetterExists needs it before any layout is set.
	 */
	private void initViews() {
		letterLoader = new LetterLoader(this);
		syncManager = new SyncManager(this);
		networkManager = new AccountManager(this);
		downButton = (LetterLandingDownButton) findViewById(R.id.button_down_landing);
		actionButton = (Button) findViewById(R.id.button_action_landing);
	}
	
	private void initExtras() {
	}
	
	/**
	 * Auto-download is turned off only when wifi is not connected and the wifi-only setting is on.
	 * Example: on mobile data with wifi-only set, the button is enabled but nothing loads until it
	 * is clicked.
	 */
	private void setupButtons() {
		boolean ifAutoDown = true;
		// no automatic download off wifi when the wifi-only setting is on
		if (!AppInit.isWifiConnected(this) && networkManager.getSettings().isWifiOnly()) {
			ifAutoDown = false;
		}
		
		Log.print("[Landing] ifAutoDown: " + ifAutoDown);
		
		actionButton.setVisibility(View.GONE);
		actionButton.setOnClickListener(new SkipClickListener(this));
		
		if (!letterExists) {
			downButton.enable();
			downButton.setOnClickListener(new DownButtonClickListener(this));
			if (ifAutoDown) {
				loadLetter();
			}
		} else {
			downButton.disable();
			downButton.setText(getString(R.string.landing_show_letter_button));
			actionButton.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * The constant-first equals calls are null-safe, so a missing type reaches the else branch and
	 * finishes the activity. The button is disabled once the load thread starts, so a click cannot
	 * start a second load.
	 */
	final void loadLetter() {
		if ("LETTER_LANDING_DATA_TYPE_WEIXIN".equals(landingType)) {
			downButton.setText(getString(R.string.landing_show_letter_down_process));
			letterLoader.createWeixinThread(new LandingCallback(this), landingData).start();
			downButton.disable();
		}  else if ("LETTER_LANDING_DATA_TYPE_SMS".equals(landingType)) {
			downButton.setText(getString(R.string.landing_show_letter_down_process));
			letterLoader.createSmsThread(new LandingCallback(this), landingData).start();
			downButton.disable();
		} else {
			downButton.setText(getString(R.string.landing_show_letter_down_fail));
			finish();
		}
	}
	
	/**
	 * URI data takes priority over extras. A URI whose host or path does not match leaves
	 * landingType null, which leads to the weixin layout, a caught failure in checkLetterExists,
	 * and finish() if a load is attempted.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.print("[Landing] onCreate");
		Uri data = getIntent().getData();
	    String host;
		String path ;
	    if (data != null) {
	        host = data.getHost();
	        path = data.getPath();
		
	        if (host != null && path != null) {
	        	Log.d("Landing", host);
	        	Log.d("Landing", path);
	        	
	        	if (host.equals("source") && path.equals("/wxtimeline")) {
	        		String enLetter = data.getQueryParameter("id");
	        		if (enLetter != null) {
	        			landingType = "LETTER_LANDING_DATA_TYPE_WEIXIN";
	        			// The weixin id is decoded with IdDecoder before it is stored, while the
	        			// sms id is stored as given.
	        			landingData = IdDecoder.decode("CHANGEME", enLetter);
	        			Log.d("Landing", enLetter);
	        			Log.d("Landing", landingData);
	        		}
	        	} else if (host.equals("source") && path.equals("/sms")) {
	        		String id = data.getQueryParameter("id");
	        		if (id != null) {
	        			landingType = "LETTER_LANDING_DATA_TYPE_SMS";
	        			landingData = id;
	        			Log.d("Landing", landingData);
	        		}
	        	}
	        }
	    } else {
	    	landingType = getIntent().getStringExtra("LETTER_LANDING_TYPE");
	    	landingData = getIntent().getStringExtra("LETTER_LANDING_DATA");
	    }
	    

		context = this;
		letterManager = new LetterManager(this);
		checkLetterExists();
	    
	    // Anything other than the sms type, including null, gets the weixin layout.
	    if ("LETTER_LANDING_DATA_TYPE_SMS".equals(landingType)) {
	    	setContentView(R.layout.layout_letter_landing_sms);
	    } else {
	    	setContentView(R.layout.layout_letter_landing_weixin);
	    }
	    
	    initViews();
		initExtras();
		setupButtons();
	}
	
}
