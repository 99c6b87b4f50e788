/*
 * Handles one page of the friend list requested by loadFriendPage. On page 1 it copies the "stat"
 * totals into the StatCounts instance and saves them. Every page is then parsed into FriendInfo
 * objects and passed to onPageLoaded along with the server's currentcount and totalcount. For any
 * type other than "fans", a SyncThread is then started on that page.
 */
package com.melvolix.poppy.manager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import com.melvolix.image.ApiRequest;
import com.melvolix.poppy.model.FriendInfo;
import com.melvolix.poppy.model.StatCounts;
import com.melvolix.poppy.lib.LogUtils;

/**
 * A reply whose error_code is not 100 is handled as an error: the cached list, then onError.
 */
class FriendPageLoadCallback implements ApiRequest.ApiCallback {
    final FriendManager manager;
    final int page;
    final FriendManager.FriendPageCallback listener;
    final String type;

    /**
     * Receives page and type from loadFriendPage. The type also selects which cached list the
     * error path reads.
     */
    FriendPageLoadCallback(FriendManager friendManager, int i, FriendManager.FriendPageCallback friendPageCallback, String s) {
        manager = friendManager;
        page = i;
        listener = friendPageCallback;
        type = s;
    }

    @Override
    public void onSuccess(int error_code, String error_desc, JSONObject jsonObject) {
        LogUtils.logDebug("FriendManager", "json: " + jsonObject);
        if (error_code != 100) {
            onError(error_desc);
            return;
        }
        try {
            // Only page 1 is read for "stat", since loadFriendPage sends withstat=1 only for that
            // page.
            if (page == 1) {
                JSONObject statObj = jsonObject.optJSONObject("stat");
                int total_friend = statObj.optInt("total_friend");
                int total_fans = statObj.optInt("total_fans");
                int total_follow = statObj.optInt("total_follow");

                StatCounts statCount = StatCounts.getInstance(manager.context);
                statCount.friend = total_friend;
                statCount.follow = total_follow;
                statCount.fans = total_fans;
                statCount.save(statCount);
            }

            int totalcount = jsonObject.optInt("totalcount");
            int currentcount = jsonObject.optInt("currentcount");
            JSONArray array = jsonObject.optJSONArray("list");
            ArrayList<FriendInfo> pageFriends = manager.parseFriendInfos(array);

            // The listener is called before SyncThread starts, so the UI does not wait for the
            // sync.
            listener.onPageLoaded(pageFriends, currentcount, totalcount, page, jsonObject);

            if (!type.equals("fans")) {
                new SyncThread(this, pageFriends).start();
            }

        } catch (Exception e) {
            // Anything thrown in the block, such as a missing "stat" object or "list" array, is
            // printed here. If it happens before onPageLoaded, the listener gets no call.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        LogUtils.logDebug("FriendManager", "error: " + error);
        // listByType may return null, which is logged only when present. The value is passed to
        // onListLoaded either way, so the listener must handle null.
        ArrayList<FriendInfo> listFriendFromCache = manager.cache.listByType(type);
        if (null != listFriendFromCache) {
            LogUtils.logDebug("FriendManager",
                    " db_cache" + listFriendFromCache.toString()
                            + listFriendFromCache.size());
        }
        listener.onListLoaded(listFriendFromCache);
        listener.onError(error);
    }
}
