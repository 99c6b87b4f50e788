/*
 * Turns a Weibo users/show response into a SocialUser for UserInfoCallback. A transport error, a
 * JSON parse error, or a body with both error fields becomes onError.
 */
package com.melvolix.social;

import android.text.TextUtils;

import com.melvolix.image.HttpRequest;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.social.SocialPlatform.UserInfoCallback;

import org.json.JSONException;
import org.json.JSONObject;

class WeiboUserInfoCallback implements HttpRequest.ResponseListener<String>
{
	final WeiboPlatform platform;

	final UserInfoCallback callback;

	WeiboUserInfoCallback(WeiboPlatform platform, UserInfoCallback callback)
	{
		this.platform = platform;
		this.callback = callback;
	}

	@Override
	public void onError(int code, String msg) {
		callback.onError();
	}

	@Override
	public void onSuccess(String response, boolean isFile)
	{
		LogUtils.logDebug("user info", response);
		try
		{
			JSONObject obj = new JSONObject(response);
			String error = obj.optString("error");
			String error_code = obj.optString("error_code");
			// only a response carrying both "error" and "error_code" counts as failed
			if (TextUtils.isEmpty(error) || TextUtils.isEmpty(error_code))
			{
				SocialUser user = new SocialUser();
				// The uid comes from the platform rather than from the response.
				user.uid = platform.uid;
				user.nickname = obj.optString("screen_name");
				String gender = obj.optString("gender");
				// "m" maps to "1"; any other value, including a missing field, maps to "0",
				// matching the friends list encoding.
				if (gender.equals("m"))
				{
					user.gender = "1";
				} else
				{
					user.gender = "0";
				}
				// avatar_large serves as the avatar; an absent field gives "".
				user.avatar = obj.optString("avatar_large");
				callback.onLoaded(user);
			} else
			{
				callback.onError();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callback.onError();
		}
	}
}
