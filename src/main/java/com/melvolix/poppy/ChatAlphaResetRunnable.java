/*
 * Hides the soft keyboard, then restores the smiley box to full opacity; View.setAlpha exists only
 * from API 11, so older devices only hide the keyboard.
 */
package com.melvolix.poppy;

import android.os.Build;

/**
 * 重置透明度的回调
 * 
 */
class ChatAlphaResetRunnable implements Runnable{
  final ChatConversationActivity activity;
  
  ChatAlphaResetRunnable(ChatConversationActivity activity) {
    this.activity = activity;
  }
  
  public void run() {
	activity.hideKeyboard();
	if (Build.VERSION.SDK_INT >= 11) {
		activity.smileyBox.setAlpha(1.0f);
	}
  }
}
