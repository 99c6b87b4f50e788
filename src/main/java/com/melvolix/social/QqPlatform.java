/*
 * Implements SocialPlatform against QQ. The constructor sets up a Tencent SDK instance with the
 * openid and token. getUserInfo and share go through the SDK's requestAsync, with
 * QqUserInfoCallback and QqShareCallback. The friend list uses HttpRequest and QqFriendsCallback,
 * which calls loadFriends again for each further page. The static requestCount, reset by
 * getFriends, limits that loop and is shared by all instances.
 */
package com.melvolix.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.melvolix.image.HttpRequest;
import com.melvolix.social.SocialPlatform.FriendsCallback;
import com.melvolix.social.SocialPlatform.ShareCallback;
import com.melvolix.social.SocialPlatform.UserInfoCallback;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;

public class QqPlatform implements SocialPlatform {
    private Tencent tencent;
    private Context context;
    private String accessToken;

    /**
     * This field is package-private so QqUserInfoCallback can copy it into SocialUser.uid.
     */
    String openId;

	// number of friend pages requested in the current getFriends run
	static int requestCount = 0;

    public QqPlatform(Context context, String openId, String accessToken, long expiresAt){
        this.context = context;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.context);
        this.openId = openId;
        this.accessToken = accessToken;
        // The parameter is reused as remaining milliseconds, and the SDK receives seconds as a
        // string. For example, an expiry of 10,000,000 at time 2,800,000 leaves 7,200,000 ms,
        // which is sent as "7200".
        expiresAt = expiresAt - System.currentTimeMillis();
        tencent.setOpenId(openId);
        tencent.setAccessToken(accessToken, expiresAt / 1000 + "");
    }

    @Override
    public void getUserInfo(UserInfoCallback callback){
        Bundle params = null;
        tencent.requestAsync("user/get_simple_userinfo", params, "GET", new QqUserInfoCallback(this, callback),null);
    }

    public void getFriends(FriendsCallback callback)
    {
		// The reset gives each getFriends run its own request limit.
		requestCount = 0;
        loadFriends(0, callback);
    }

	public void loadFriends(int startIndex, FriendsCallback callback) {
		requestCount++;
		HttpRequest request = HttpRequest.create(context, "https://graph.qq.com/relation/get_idollist");
		// Each page asks for 30 entries; startindex comes from the previous page's nextstartpos.
		request.addParam("reqnum", "30");
		request.addParam("startindex", startIndex + "");
		request.addParam("access_token", accessToken);
		request.addParam("openid", openId);
		request.addParam("oauth_consumer_key", "YOUR_QQ_APP_ID");
		request.addParam("format", "json");
		request.requestString(new QqFriendsCallback(this, callback));

	}

    @Override
    public void share(String filePath, Bitmap bitmap, ShareCallback callback)
    {
        Bundle params = new Bundle();
        params.putString("format", "json");
        // The filePath argument is sent as the post's content text.
        params.putString("content", filePath);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The JPEG is compressed at quality 50 and sent as "pic". The bitmap must be non-null
        // here.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        byte[] buffer = baos.toByteArray();
        params.putByteArray("pic", buffer);

        // The bitmap is recycled after compressing, so the caller must not draw or reuse it
        // afterwards.
        bitmap.recycle();

        tencent.requestAsync("t/add_pic_t", params, "POST", new QqShareCallback(this, callback),null);
    }

}
