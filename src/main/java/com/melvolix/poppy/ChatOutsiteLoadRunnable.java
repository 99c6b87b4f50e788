/*
 * Closes the given activity through its session manager's finishActivity when run, so the close
 * can be posted for later.
 */
package com.melvolix.poppy;

class ChatOutsiteLoadRunnable implements Runnable {
    final ChatOutsiteMessageActivity activity;

    ChatOutsiteLoadRunnable(ChatOutsiteMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.sessionManager.finishActivity(activity);
    }
}
