/*
 * Starts a pull refresh on the new-conversation friend list when run. For the "fans" type it
 * always refreshes; for any other type it refreshes only while no friends are held. The type must
 * not be null, since equals is called on it.
 */
package com.melvolix.poppy;

class FansEmptyCheckRunnable implements Runnable {
    final ChatNewConversationActivity.FriendListFragment owner;
    final String type;

    FansEmptyCheckRunnable(ChatNewConversationActivity.FriendListFragment owner, String type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void run() {
        if (type.equals("fans")) {
            owner.refreshListView.doPullRefreshing(true, 300L);
        } else {
            if (owner.friends.size() == 0) {//空白状态
                owner.refreshListView.doPullRefreshing(true, 300L);
            }
        }
    }
}
