/*
 * Parses one page of the QQ followed-users list and drives the paging. The entries in data.info
 * become SocialUser objects passed to FriendsCallback.onLoaded. The callback therefore gets one
 * list per page rather than one merged list. To fetch more, it calls platform.loadFriends with
 * data.nextstartpos, which sends another request with a new instance of this class. A network
 * error, a null body, a missing data object or bad JSON goes to onError.
 */
package com.melvolix.social;

import com.melvolix.image.HttpRequest;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.social.SocialPlatform.FriendsCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QqFriendsCallback implements HttpRequest.ResponseListener<String>
{
    final QqPlatform platform;

    final FriendsCallback callback;

    QqFriendsCallback(QqPlatform platform, FriendsCallback callback)
    {
        this.platform = platform;
        this.callback = callback;
    }

    @Override
    public void onError(int code, String msg)
    {
        callback.onError();
    }

    @Override
    public void onSuccess(String response, boolean isFile)
    {
		LogUtils.logDebug("get friends", response);
        if (response == null)
        {
            callback.onError();
        }
        else
        {
            try
            {
                JSONObject dataObject = new JSONObject(response).optJSONObject("data");
                if (dataObject != null)
                {
                    JSONArray infoArray = dataObject.optJSONArray("info");
                    ArrayList<SocialUser> friendList = new ArrayList<>();
                    // A missing info array still produces an empty list, which is delivered.
                    for (int i = 0; infoArray != null && i < infoArray.length(); i++)
                    {
                        JSONObject info = infoArray.optJSONObject(i);
                        SocialUser user = new SocialUser();
                        user.nickname = info.optString("nick");
                        user.gender = info.optString("sex");
                        // The avatar is the https_head value with "/50" appended; an absent value
                        // gives just "/50". Unlike the other callbacks, gender here is the raw sex
                        // value, not mapped to "1" or "0".
                        user.avatar = info.optString("https_head") + "/50";
                        user.uid = info.optString("openid");
                        friendList.add(user);
                        LogUtils.logDebug("info", user.toString());
                    }
                    callback.onLoaded(friendList);
                    // load the next page while "hasnext" is 0, at most 60 requests
                    int hasNext = dataObject.optInt("hasnext");
                    // getFriends resets requestCount to 0 and loadFriends adds 1 before each
                    // request. A follow-up is sent only while the count is 1 to 59, so one run
                    // makes at most 60 requests.
                    if (hasNext == 0
							&& QqPlatform.requestCount < 60)
                    {
                        // optInt yields 0 when nextstartpos is absent, which restarts from the
                        // first page.
                        int startIndex = dataObject.optInt("nextstartpos");
                        platform.loadFriends(startIndex, callback);
                    }
					else callback.onError();
                }
                else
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
