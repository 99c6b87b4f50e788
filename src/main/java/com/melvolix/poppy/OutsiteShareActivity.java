/*
 * Entry point for content shared from other apps. A user whose profile state is not USER_OK gets a
 * confirm dialog. A signed-in user with an ACTION_SEND intent is forwarded with all extras to
 * PsActivity in mode 4, with the hall send type. The returned result decides whether every
 * activity in the session is finished.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.os.Bundle;

import com.melvolix.poppy.model.UserInfo;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.UserManager;

/**
 * 外部分享
 * 
 */
public class OutsiteShareActivity extends BaseActivity {
	public static String TAG = "OutsiteShareActivity";
	
	private UserManager userManager;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handleShareIntent();
	}

	private void handleShareIntent() {
		userManager = new UserManager(this);
		if (userManager.getProfile().userState != UserInfo.UserState.USER_OK) {
			// 检查到未登录，提示
			new DialogHelper(OutsiteShareActivity.this).showOkCancelDialog("提醒", "亲，请登录后再进行分享！",
					new OutsiteShareConfirmListener(OutsiteShareActivity.this), null);
		}
		else
		{
			intent = getIntent();
			String action = intent.getAction();
			if (Intent.ACTION_SEND.equals(action)) {
				Bundle extras = intent.getExtras();
				Intent i = new Intent(OutsiteShareActivity.this, PsActivity.class);
				i.putExtra("mode", 4);
				i.putExtras(extras);
				startActivityForResult(i, 1);
				PsActivity.sendType = PsActivity.SendType.SEND_TYPE_HALL;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 from the share passes this check. Result 200 counts one image for the
		// user and finishes all activities, 201 finishes them without a toast, and other codes
		// leave everything as is.
		if (requestCode != 0) {
			LogUtils.logDebug(TAG, "onActivityResult");
			if (resultCode == 200) {
				showToast("发送成功");
				
				userManager.addImages(1);
				sessionManager.finishAll();
			} else if (resultCode == 201) {
				sessionManager.finishAll();
			}
		}
	}
}
