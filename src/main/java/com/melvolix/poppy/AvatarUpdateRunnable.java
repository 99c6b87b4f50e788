/*
 * Runs on the invite activity's handler. It shows the fetched nickname in the QQ label, writes it
 * into the qq field of the presenter's profile, and saves that profile, so the screen and the
 * stored data carry the same name.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.model.UserInfo;

class AvatarUpdateRunnable implements Runnable{
	final AvatarUpdateCallback parent;
	final com.melvolix.social.SocialUser result;
	AvatarUpdateRunnable(AvatarUpdateCallback parent, com.melvolix.social.SocialUser result){
		this.parent = parent;
		this.result = result;
	}
	@Override
	public void run() {
		parent.activity.qqLabel.setText(result.nickname);
		UserInfo userinfo = parent.activity.presenter.getProfile();
		userinfo.qq = result.nickname;
		userinfo.save();
	}
}
