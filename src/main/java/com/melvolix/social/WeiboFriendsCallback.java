/*
 * Parses one page of the Weibo friends response and drives the paging. Unless both error and
 * error_code are non-empty, each users entry becomes a SocialUser, and the page's list goes to
 * FriendsCallback.onLoaded, one list per page. A positive next_cursor makes it call
 * platform.loadFriends with that cursor, which sends the next request with a new instance of this
 * class.
 */
package com.melvolix.social;

import android.text.TextUtils;

import com.melvolix.image.HttpRequest;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.social.SocialPlatform.FriendsCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class WeiboFriendsCallback implements HttpRequest.ResponseListener<String>
{
	final WeiboPlatform platform;

	final FriendsCallback callback;

	WeiboFriendsCallback(WeiboPlatform platform, FriendsCallback callback)
	{
		this.platform = platform;
		this.callback = callback;
	}

	@Override
	public void onError(int code, String msg) {
		callback.onError();
	}

	@Override
	public void onSuccess(String response, boolean isFile) {
		LogUtils.logDebug("friends", response);
		if (response == null)
		{
			callback.onError();
		} else
		{
			try
			{
				JSONObject obj = new JSONObject(response);
				String error = obj.optString("error");
				String error_code = obj.optString("error_code");
				// only a response carrying both "error" and "error_code" counts as failed
				if (TextUtils.isEmpty(error) || TextUtils.isEmpty(error_code))
				{
					JSONArray array = obj.optJSONArray("users");
					ArrayList<SocialUser> friendList = new ArrayList<SocialUser>();
					for (int i = 0; array != null && i < array.length(); i++)
					{
						JSONObject user = array.optJSONObject(i);
						SocialUser info = new SocialUser();
						info.nickname = user.optString("screen_name");
						info.avatar = user.optString("avatar_large");
						info.uid = user.optString("idstr");
						String gender = user.optString("gender");
						// Only "m" maps to "1"; "f", other values and a missing field all map to
						// "0".
						if (gender.equals("m"))
						{
							info.gender = "1";
						}
						else
						info.gender = "0";
						friendList.add(info);
						LogUtils.logDebug("info", info.toString());
					}
					callback.onLoaded(friendList);
					// follow the cursor to the next page, at most 10 requests
					int nextCursor = obj.optInt("next_cursor");
					// Since getFriends resets the count and loadFriends adds 1 before each send, a
					// follow-up goes out only while the count is 1 to 9, so there are at most 10
					// requests per run.
					if (nextCursor > 0
							&& WeiboPlatform.requestCount < 10)
					{
						platform.loadFriends(nextCursor, callback);
					} else callback.onError();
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
}
