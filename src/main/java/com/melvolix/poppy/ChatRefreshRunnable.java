/*
 * Runnable that calls scrollToBottom on its chat conversation activity each time it runs.
 */
package com.melvolix.poppy;

/**
 * 刷新
 * 
 */
class ChatRefreshRunnable implements Runnable {
  final ChatConversationActivity activity;
  
  ChatRefreshRunnable(ChatConversationActivity activity) {
    this.activity = activity;
  }
  
  public void run() {
    activity.scrollToBottom();
  }
}
