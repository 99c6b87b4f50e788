/*
 * Puts the window back into resize-on-keyboard mode and clears the activity's smileyShowing flag.
 */
package com.melvolix.poppy;

import android.view.WindowManager;

class ChatDelayedResetRunnable implements Runnable {
  final ChatConversationActivity activity;
  
  ChatDelayedResetRunnable(ChatConversationActivity activity) {
    this.activity = activity;
  }
  
  public void run() {
	activity.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    activity.smileyShowing = false;
  }
}
