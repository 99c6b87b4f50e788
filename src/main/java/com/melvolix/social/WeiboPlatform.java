/*
 * Implements SocialPlatform against the Weibo REST API with HttpRequest, using the stored uid and
 * access token. getUserInfo calls users/show. share posts text to statuses/update, or to
 * statuses/upload with a JPEG part when a bitmap is given. getFriends pages through
 * friendships/friends with WeiboFriendsCallback. Each request gets a fresh callback that holds
 * this platform, so the callbacks can read uid and call loadFriends again. The static requestCount
 * is shared by all instances and reset by getFriends.
 */
package com.melvolix.social;

import android.content.Context;
import android.graphics.Bitmap;

import com.melvolix.image.HttpRequest;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.social.SocialPlatform.FriendsCallback;
import com.melvolix.social.SocialPlatform.ShareCallback;
import com.melvolix.social.SocialPlatform.UserInfoCallback;

import java.io.ByteArrayOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.apache.http.entity.mime.content.ByteArrayBody;

public class WeiboPlatform implements SocialPlatform
{
	/**
	 * This field is package-private so WeiboUserInfoCallback can copy it into SocialUser.uid.
	 */
	String uid;
	private String accessToken;
	private Context context;

	// number of friend pages requested in the current getFriends run
	static int requestCount = 0;

	public WeiboPlatform(Context context, String uid, String accessToken)
	{
		this.uid = uid;
		this.accessToken = accessToken;
		this.context = context;
	}

	@Override
	public void getUserInfo(UserInfoCallback callback)
	{
		NameValuePair param1 = new BasicNameValuePair("uid", uid);
		NameValuePair param2 = new BasicNameValuePair("access_token", accessToken);
		HttpRequest.create(context, "https://api.weibo.com/2/users/show.json", param1, param2)
				.requestString(new WeiboUserInfoCallback(this, callback));
	}

	public void getFriends(FriendsCallback callback)
	{
		// The reset gives each run its own limit of 10 requests.
		requestCount = 0;
		loadFriends(0, callback);
	}

	final void loadFriends(int cursor, FriendsCallback callback) {
		requestCount++;
		NameValuePair param1 = new BasicNameValuePair("uid", uid);
		NameValuePair param2 = new BasicNameValuePair("access_token", accessToken);
		NameValuePair param3 = new BasicNameValuePair("cout", 200 + "");
		// The first page uses cursor 0; later pages use the next_cursor from the previous
		// response.
		NameValuePair param4 = new BasicNameValuePair("cursor", cursor + "");
		HttpRequest.create(context, "https://api.weibo.com/2/friendships/friends.json", param1, param2, param3, param4)
				.requestString(new WeiboFriendsCallback(this, callback));
	}

	@Override
	public void share(String filePath, Bitmap bitmap, ShareCallback callback)
	{
		LogUtils.logInfo("SINA==WEIBO", "content==" + filePath);
		// A null bitmap selects the text-only endpoint; any bitmap selects the upload endpoint
		// with a picture part.
		String url = bitmap == null ? "https://api.weibo.com/2/statuses/update.json" : "https://api.weibo.com/2/statuses/upload.json";
		HttpRequest request = HttpRequest.create(context, url);
		request.addParam("uid", uid);
		request.addParam("access_token", accessToken);
		// The filePath argument is sent as the status text.
		request.addParam("status", filePath);

		if (bitmap != null)
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The JPEG is compressed at quality 75 and attached as multipart part "pic". The
			// bitmap is recycled afterwards, so the caller must not reuse it.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 75, baos);
			byte[] buffer = baos.toByteArray();
			ByteArrayBody part = new ByteArrayBody(buffer, "pic");
			request.addBody("pic", part);
			bitmap.recycle();
		}

		request.requestString(new WeiboShareCallback(this, callback));
	}
}
