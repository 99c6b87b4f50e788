/*
 * Starts a pull refresh on the group-send friend list when run, but only while no friends are
 * held, so a list that already has rows is not reloaded.
 */
package com.melvolix.poppy;

class ShowEmptyStateRunnable implements Runnable {
    final ChatGroupSendActivity.FriendListFragment owner;

    ShowEmptyStateRunnable(ChatGroupSendActivity.FriendListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.friends.size() == 0) {//空白状态
            owner.pullList.doPullRefreshing(true, 300L);
        }
    }
}
