/*
 * Finishes sign-up for a user who authorized through QQ or Weibo. onCreate rebuilds the
 * AccessToken from the platform key in the intent, picks the matching SocialPlatform helper and
 * asks it for the user's profile through AppRegisterCallback. onClickRegisterButton validates the
 * nickname and sends the form, plus the token's uid, access token and expiry, to
 * UserManager.registerOutsite. finishRegister may post Weibo shares, then opens the main tab and
 * closes every other activity.
 */
package com.melvolix.poppy;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.InputValidator;
import com.melvolix.poppy.lib.IntentLauncher;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.widget.MEditText;
import com.melvolix.social.AccessToken;
import com.melvolix.social.QqPlatform;
import com.melvolix.social.SocialPlatform;
import com.melvolix.social.WeiboPlatform;

import java.util.HashMap;

public class AppOutsiteRegisterActivity extends BaseActivity {

	MEditText nicknameEdit;
	private RadioGroup genderGroup;
	private Spinner constellationSpinner;

	ImageView avatarView;
	private TextView descView;
	
	private UserManager userManager;

	private AccessToken thirdPartyUser;
	private SocialPlatform platformHelper;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_outsite_register_layout);
		
		Bundle args = getIntent().getExtras();
		String platformName = args.getString("platform");
		// The platform extra carries a prefKey such as qq or weibo, as AppLoginActivity sends it.
		thirdPartyUser = new AccessToken(this, platformName);
		
		initPlatformHelper();
		initViews();
	}

	private void initPlatformHelper()
	{
		userManager = new UserManager(getApplicationContext());
		
		// Only the keys qq and weibo set a helper. The QQ helper also receives the token's expiry
		// time, while the Weibo helper does not.
		if (thirdPartyUser.prefKey.equals("qq")) {
			platformHelper = new QqPlatform(this, 
					thirdPartyUser.uid, thirdPartyUser.accessToken, thirdPartyUser.expiresAt);
		} else if (thirdPartyUser.prefKey.equals("weibo")) {
			platformHelper = new WeiboPlatform(this, 
					thirdPartyUser.uid, thirdPartyUser.accessToken);
		}
	}
	
	private void initViews()
	{
		avatarView = (ImageView) findViewById(R.id.outsite_avatar);
		descView =  (TextView) findViewById(R.id.outsite_register_desc);
		
		nicknameEdit = (MEditText) findViewById(R.id.nickname);
		genderGroup = (RadioGroup) findViewById(R.id.gender);
		constellationSpinner = (Spinner) findViewById(R.id.constellation);
		
		// The shared description template gets the platform's display name. desc stays null for
		// any other key.
		String desc 		= null;
		if (thirdPartyUser.prefKey.equals("qq")) {
			desc = String.format(getResources().getString(R.string.outsite_register_description), "QQ");
		} else if (thirdPartyUser.prefKey.equals("weibo")) {
			desc = String.format(getResources().getString(R.string.outsite_register_description), "新浪微博");
		}

		descView.setText(desc);
		
		// Runs after every view is bound, so AppRegisterCallback, which receives this activity,
		// can reach avatarView and nicknameEdit.
		platformHelper.getUserInfo(new AppRegisterCallback(this));
	}

	
    @Override
    public void onResume() 
    {
            super.onResume();
    }
    
    @Override
    public void onPause() {
            super.onPause();
    }
   
    @Override
    public void onBackPressed() 
    {
        super.onBackPressed();
    }
    
    Handler handler = new AppRegisterHandler(this);
    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	final void showToast3(String message) {
		Toast.makeText(AppOutsiteRegisterActivity.this, message, Toast.LENGTH_SHORT).show();
	}
	
	public void onClickRegisterButton(View view)
	{
		String nickname = nicknameEdit.getText().toString();
		if ( ! InputValidator.isValidNickname(nickname)) {
			showToast3(InputValidator.lastError);
		} else {		
			// The checked radio button's tag, not its label, is the gender value sent.
			RadioButton rb = (RadioButton)findViewById(genderGroup.getCheckedRadioButtonId());
			String gender = rb.getTag().toString();
			int constellation = constellationSpinner.getSelectedItemPosition();
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("nickname", nickname);
			params.put("gender", gender);
			// Constellation is the zero-based spinner position, and avatar is always sent empty.
			params.put("constellation", constellation+"");
			params.put("avatar", "");
			params.put("register_type", thirdPartyUser.prefKey);
			params.put("uid", thirdPartyUser.uid);
			params.put("access_token", thirdPartyUser.accessToken);
			// expiresAt is concatenated into its decimal text form for the request map.
			params.put("expires_time", thirdPartyUser.expiresAt + "");
			
			userManager.registerOutsite(params, new AppOutsiteRegisterCallback(this));
		}
	}	

	public void finishRegister()
	{
		if (thirdPartyUser.prefKey.equals("weibo")) {
			// Both Weibo blocks read the same string under the key isWeiboAuthPublishPromotion,
			// and each acts only when it is exactly "1".
			String isAuthPublishPromotion = com.umeng.a.f.c(this, "isWeiboAuthPublishPromotion");
			if ( ! TextUtils.isEmpty(isAuthPublishPromotion) && "1".equals(isAuthPublishPromotion)) {
				platformHelper.share("#咔嚓#阅后即焚的聊天交友", null, new AppOutsiteRegisterEmptyListener(this));
			}
		}
		
    	if (thirdPartyUser.prefKey.equals("weibo")) {
			String isAuthPublishPromotion = com.umeng.a.f.c(this, "isWeiboAuthPublishPromotion");
			if ( ! TextUtils.isEmpty(isAuthPublishPromotion) && "1".equals(isAuthPublishPromotion)) {
				String[] contents = getResources().getStringArray(R.array.weibo_register_send_content);
				// Picks a pseudo-random entry. With 4 contents, a draw of 0.7312 gives 731, and
				// 731 % 4 = 3, the last entry.
				int index = ((int)(Math.random() * 1000)) % contents.length;
				String shareMessage = contents[index];
				// The cast below relies on initPlatformHelper having built a WeiboPlatform for the
				// weibo key.
				Bitmap shareImage = BitmapFactory.decodeResource(getResources(), R.drawable.img_app_weibo_auth_publish);
				((WeiboPlatform)platformHelper).share(shareMessage, shareImage, 
						new AppOutsiteRegisterEmptyListenerAlt(this));
			}
    	}

    	// The tip flag is false here, while the password login and account upgrade paths pass
    	// true.
    	IntentLauncher.openMainTabWithTip(this, false);
    	sessionManager.finishAllExcept(MainTabActivity.class);
	}

}
