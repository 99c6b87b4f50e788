/*
 * Calls showMoreGuide on the new-conversation activity when run, so the guide can be posted to
 * show later.
 */
package com.melvolix.poppy;

class RefreshChatRunnable implements Runnable {
    final ChatNewConversationActivity owner;

    RefreshChatRunnable(ChatNewConversationActivity owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showMoreGuide();
    }
}
