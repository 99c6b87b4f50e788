/*
 * Puts the window back into resize-on-keyboard mode, then sets the smiley box to GONE so it no
 * longer takes space in the layout.
 */
package com.melvolix.poppy;

import android.view.View;
import android.view.WindowManager;

/*
 * 隐藏回调
 */
class ChatHideRunnable implements Runnable {
	final ChatConversationActivity activity;
	
	ChatHideRunnable(ChatConversationActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		activity.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		activity.smileyBox.setVisibility(View.GONE);
	}
}
