/*
 * Reports the result of a Weibo status post to ShareCallback. A transport error or an unparsable
 * body gives onFailure. A parsed body counts as success unless it carries both error and
 * error_code.
 */
package com.melvolix.social;

import android.text.TextUtils;

import com.melvolix.image.HttpRequest;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.social.SocialPlatform.ShareCallback;

import org.json.JSONException;
import org.json.JSONObject;

class WeiboShareCallback implements HttpRequest.ResponseListener<String>
{
	final WeiboPlatform platform;

	final ShareCallback callback;

	WeiboShareCallback(WeiboPlatform platform, ShareCallback callback)
	{
		this.platform = platform;
		this.callback = callback;
	}

	@Override
	public void onError(int code, String msg) {
		callback.onFailure();
	}

	@Override
	public void onSuccess(String response, boolean isFile) {
		LogUtils.logDebug("share result for weibo", response);
		try
		{
			JSONObject obj = new JSONObject(response);
			String error = obj.optString("error");
			String error_code = obj.optString("error_code");
			// only a response carrying both "error" and "error_code" counts as failed
			if (TextUtils.isEmpty(error) || TextUtils.isEmpty(error_code))
			{
				// The update and upload endpoints both report here, so success is judged only by
				// whether those two fields are present.
				callback.onSuccess();
			} else
			{
				callback.onFailure();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			callback.onFailure();
		}
	}
}
