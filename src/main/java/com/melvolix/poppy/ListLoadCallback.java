/*
 * Applies friend list results to a FriendListFragment. Paged results append to the list, or
 * replace it when the page value is 1. Full-list results always replace it, and errors show a
 * toast. Every path sets the pull list's has-more state and refreshes the fragment's counts. The
 * paged and error paths also stop both refresh indicators.
 */
package com.melvolix.poppy;

import java.util.ArrayList;

import org.json.JSONObject;

import com.melvolix.poppy.manager.FriendManager;
import com.melvolix.poppy.model.FriendInfo;

class ListLoadCallback implements FriendManager.FriendPageCallback{
	final FriendFragment.FriendListFragment owner;
	ListLoadCallback(FriendFragment.FriendListFragment owner){
		this.owner = owner;
	}
	@Override
	public void onPageLoaded(ArrayList<FriendInfo> friends,int pageSize, int total,int nextPage,JSONObject result) {
		//关闭下推噶
		this.owner.pullList.onPullDownRefreshComplete();
		// Both indicators are stopped, whichever pull direction started the load.
		this.owner.pullList.onPullUpRefreshComplete();
		this.owner.nextPage = nextPage;
		// A page value of 1 clears the earlier entries, so a refresh replaces the list instead of
		// adding duplicates.
		if(this.owner.nextPage == 1){
			this.owner.friendList.clear();
			this.owner.friendAdapter.clear();
		}

		// The list and the adapter get the same entries in the same order, which keeps the two
		// counts equal.
		this.owner.friendList.addAll(friends);
		this.owner.friendAdapter.addAll(friends);
		if(this.owner.friendAdapter.getCount() == 0){
			// For an empty adapter, has-more is first set false with "gone"; the branch below then
			// sets it again with null.
			this.owner.pullList.setHasMoreData(false,"gone");
		}

		// Compares the entries loaded with the server total. For example, 20 of 45 keeps paging
		// on; 45 of 45 turns it off.
		if(this.owner.friendAdapter.getCount() >= total){
			//所有数据加载完毕
			this.owner.pullList.setHasMoreData(false, null);
		}else {
			this.owner.pullList.setHasMoreData(true, null);
		}

		this.owner.refreshCounts();
	}

	@Override
	public void onListLoaded(ArrayList<FriendInfo> friends) {
		this.owner.friendList.clear();
		this.owner.friendAdapter.clear();

		this.owner.friendList.addAll(friends);
		this.owner.friendAdapter.addAll(friends);
		if(this.owner.friendAdapter.getCount() == 0){
			this.owner.pullList.setHasMoreData(false,"gone");
		}
		// A full list has no further pages, so has-more is always cleared after the empty check.
		this.owner.pullList.setHasMoreData(false, null);
		this.owner.refreshCounts();
	}

	@Override
	public void onError(String errorMsg) {
		// Counts are refreshed before the toast; has-more is then cleared so a failed load does
		// not keep asking for more.
		this.owner.refreshCounts();
		this.owner.showToast(errorMsg);
		if(this.owner.friendAdapter.getCount() == 0){
			this.owner.pullList.setHasMoreData(false,"gone");
		}
		this.owner.pullList.setHasMoreData(false, null);

        this.owner.pullList.onPullDownRefreshComplete();
        this.owner.pullList.onPullUpRefreshComplete();
	}
}
