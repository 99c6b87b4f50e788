/*
 * Writes friend-list results into the group-send friend picker's list, adapter and pull-to-refresh
 * view. Paged results replace the rows on page 1 and append on later pages. Full-list results
 * always replace the rows. Each path keeps the friends list and the adapter filled with the same
 * rows. Success and error both end with syncSelection, so the picked friends are applied again
 * after the rows change.
 */
package com.melvolix.poppy;

import java.util.ArrayList;

import org.json.JSONObject;

import com.melvolix.poppy.manager.FriendManager;
import com.melvolix.poppy.model.FriendInfo;

class ChatGroupLoadCallback implements FriendManager.FriendPageCallback {
    final ChatGroupSendActivity.FriendListFragment owner;

    ChatGroupLoadCallback(ChatGroupSendActivity.FriendListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageLoaded(ArrayList<FriendInfo> data, int pageCount, int total, int page, JSONObject extra) {
        // Both refresh indicators are ended, whichever direction started the load.
        owner.pullList.onPullDownRefreshComplete();
        owner.pullList.onPullUpRefreshComplete();
        owner.page = page;
        // Page 1 is a fresh load, so the old rows are dropped first; any later page is appended to
        // what is already shown.
        if (owner.page == 1) {
            owner.friends.clear();
            owner.friendAdapter.clear();
        }
        owner.friends.addAll(data);
        owner.friendAdapter.addAll(data);
        if (owner.friendAdapter.getCount() == 0) {//空白状态
            owner.pullList.setHasMoreData(false, "gone");
        }

        //设置是否还有更多
        if (owner.friendAdapter.getCount() >= total) {
            // Paging stops once the rows held reach the server total. For example, 20 rows of 45
            // keeps paging on, while 45 of 45 turns it off.
            owner.pullList.setHasMoreData(false, null);
        } else {
            owner.pullList.setHasMoreData(true, null);
        }

        owner.refreshCounts();
        owner.syncSelection();
    }

    @Override
    public void onListLoaded(ArrayList<FriendInfo> data) {
        // A full-list load has no further pages, so the rows are replaced outright and more-data
        // is then switched off.
        owner.friends.clear();
        owner.friendAdapter.clear();
        owner.friends.addAll(data);
        owner.friendAdapter.addAll(data);
        if (owner.friendAdapter.getCount() == 0) {//空白状态
            owner.pullList.setHasMoreData(false, "gone");
        }

        //设置是否还有更多
        owner.pullList.setHasMoreData(false, null);
        owner.refreshCounts();
        owner.syncSelection();
    }

    @Override
    public void onError(String errMsg) {
        owner.showToast(errMsg);
        // On error the rows already shown are kept; only a list that is still empty gets the
        // "gone" footer.
        if (owner.friendAdapter.getCount() == 0) {//空白状态
            owner.pullList.setHasMoreData(false, "gone");
        }

        owner.pullList.onPullDownRefreshComplete();
        owner.pullList.onPullUpRefreshComplete();

        owner.syncSelection();
    }
}
