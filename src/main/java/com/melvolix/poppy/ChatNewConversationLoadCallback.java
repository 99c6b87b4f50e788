/*
 * Writes friend-list results into the new-conversation friend list, its adapter and its
 * pull-to-refresh view. Paged results replace the rows on page 1 and append on later pages.
 * Full-list results always replace them. Success paths refresh the tab counts. The error path only
 * ends the refresh indicators and sets the empty footer.
 */
package com.melvolix.poppy;

import java.util.ArrayList;

import org.json.JSONObject;

import com.melvolix.poppy.manager.FriendManager;
import com.melvolix.poppy.model.FriendInfo;

class ChatNewConversationLoadCallback implements FriendManager.FriendPageCallback {
    final ChatNewConversationActivity.FriendListFragment owner;

    ChatNewConversationLoadCallback(ChatNewConversationActivity.FriendListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPageLoaded(ArrayList<FriendInfo> data, int pageCount, int total, int page, JSONObject extra) {
        owner.refreshListView.onPullDownRefreshComplete();
        owner.refreshListView.onPullUpRefreshComplete();


        owner.pageIndex = page;
        // Page 1 is a fresh load, so old rows are cleared before the new data is added. Later
        // pages append.
        if (owner.pageIndex == 1) {
            owner.friends.clear();
            owner.listAdapter.clear();
        }
        owner.friends.addAll(data);
        owner.listAdapter.addAll(data);
        if (owner.listAdapter.getCount() == 0) {//空白状态
            owner.refreshListView.setHasMoreData(false, "gone");
        }

        //设置是否还有更多
        if (owner.listAdapter.getCount() >= total) {
            // This branch runs when the adapter holds at least the server total. For example, 45
            // rows against a total of 45 ends paging, while 20 of 45 keeps it on.
            owner.refreshListView.setHasMoreData(false, null);
        } else {
            owner.refreshListView.setHasMoreData(true, null);
        }

        owner.updateTabCounts();
    }

    @Override
    public void onListLoaded(ArrayList<FriendInfo> data) {
        // A full list is never paged, so the rows are replaced and more-data is always switched
        // off below.
        owner.friends.clear();
        owner.listAdapter.clear();
        owner.friends.addAll(data);
        owner.listAdapter.addAll(data);
        if (owner.listAdapter.getCount() == 0) {//空白状态
            owner.refreshListView.setHasMoreData(false, "gone");
        }

        //设置是否还有更多
        owner.refreshListView.setHasMoreData(false, null);

        owner.updateTabCounts();
    }

    @Override
    public void onError(String errMsg) {
        owner.showToast(errMsg);
        // Existing rows survive an error; the "gone" footer is set only if nothing is shown.
        if (owner.listAdapter.getCount() == 0) {//空白状态
            owner.refreshListView.setHasMoreData(false, "gone");
        }
        owner.refreshListView.onPullDownRefreshComplete();
        owner.refreshListView.onPullUpRefreshComplete();
    }
}
