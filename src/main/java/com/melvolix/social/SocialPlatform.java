/*
 * Defines what a logged-in account offers: fetching the profile and posting a share, each
 * answering through its nested callback. Friend loading is provided by the platform classes
 * instead.
 */
package com.melvolix.social;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface SocialPlatform {

	public interface UserInfoCallback
	{
		void onLoaded(SocialUser user);

		void onError();
	}

	public interface FriendsCallback {
		void onLoaded(ArrayList<SocialUser> friends);

		void onError();
	}

	public interface ShareCallback
	{
		void onSuccess();
		void onFailure();
	}

	void getUserInfo(UserInfoCallback callback);

	void share(String filePath, Bitmap bitmap, ShareCallback callback);
}
