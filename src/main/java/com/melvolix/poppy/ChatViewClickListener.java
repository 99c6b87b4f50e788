/*
 * Click handler that calls the activity's openSpace on every tap, ignoring the clicked view.
 */
package com.melvolix.poppy;

import android.view.View;

/*
 * 浏览它人动态
 */
class ChatViewClickListener implements View.OnClickListener {
	final ChatConversationActivity activity;

	ChatViewClickListener(ChatConversationActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.openSpace();
	}
}
