/*
 * Runs on the invite activity's handler. It shows the fetched nickname in the Weibo label, writes
 * it as sinaWeibo on the presenter's profile, and saves that profile.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.model.UserInfo;

class NicknameUpdateRunnable implements Runnable{
	final NicknameUpdateCallback parent;
	final com.melvolix.social.SocialUser result;
	NicknameUpdateRunnable(NicknameUpdateCallback parent, com.melvolix.social.SocialUser result){
		this.parent = parent;
		this.result = result;
	}
	@Override
	public void run() {
		parent.activity.weiboLabel.setText(result.nickname);
		UserInfo userinfo = parent.activity.presenter.getProfile();
		userinfo.sinaWeibo = result.nickname;
		userinfo.save();
	}
}
