/*
 * Handles the reply to FriendManager.syncFriends. On error_code 100 the "users" array is turned
 * into maps holding outsite_id, nickname, relation and kid, one per element in server order, and
 * that list is passed to onSuccess. Other codes and transport errors go to onError.
 */
package com.melvolix.poppy.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.LogUtils;

class OutsideUsersCallback implements ApiRequest.ApiCallback {
    final FriendManager manager;
    final com.melvolix.image.ResultCallback listener;

    OutsideUsersCallback(FriendManager friendManager, ResultCallback resultCallback) {
        manager = friendManager;
        listener = resultCallback;
    }

    @Override
    public void onSuccess(int error_code, String error_desc,
                          JSONObject jsonObject) {
        LogUtils.logDebug("FriendManager",
                "json: " + jsonObject);
        if (error_code == 100) {
            try {
                JSONArray contactlist = jsonObject
                        .getJSONArray("users");
                List<HashMap<String, Object>> clist = parseUsers(contactlist);

                listener.onSuccess(clist);

            } catch (JSONException e) {

                e.printStackTrace();
            }

        } else {
            listener.onError(error_desc);
        }
    }

    /**
     * Builds one map per element, using "" or 0 for absent keys through the opt accessors. An
     * empty array gives an empty list.
     */
    private List<HashMap<String, Object>> parseUsers(
            JSONArray contactlist) {
        List<HashMap<String, Object>> clist = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < contactlist.length(); i++) {
            // opt returns the raw element, so a non-object entry would make this cast throw.
            JSONObject obj = (JSONObject) contactlist.opt(i);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("outsite_id", obj.optString("outsite_id"));
            map.put("nickname", obj.optString("nickname"));
            map.put("relation", obj.optInt("relation"));
            map.put("kid", obj.optString("kid"));
            clist.add(map);
        }
        return clist;
    }

    @Override
    public void onError(String error) {
        LogUtils.logDebug("FriendManager",
                "error: " + error);

        listener.onError(error);
    }
}
