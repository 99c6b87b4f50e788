/*
 * Starts a delayed pull-to-refresh on a friend list. The "fans" list always refreshes; any other
 * list refreshes only when it has no friends loaded yet.
 */
package com.melvolix.poppy;

class DelayedRefreshRunnable implements Runnable{
	final FriendFragment.FriendListFragment owner;
	final String tag;
	DelayedRefreshRunnable(FriendFragment.FriendListFragment owner, String tag){
		this.owner = owner;
		this.tag = tag;
	}
	@Override
	public void run() {
		if(tag.equals("fans")){
            owner.pullList.doPullRefreshing(true,300L);    //上推重新拉取最新数据
        }else{
            if(owner.friendList.size()==0){
                owner.pullList.doPullRefreshing(true,300L);    //上推重新拉取最新数据
            }
        }
	}
}
