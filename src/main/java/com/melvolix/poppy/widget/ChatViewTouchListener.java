/*
 * On each touch-down it hides the keyboard and asks the hosting ChatConversationActivity to cancel
 * its notification; a failed cast is caught and printed.
 */
package com.melvolix.poppy.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.melvolix.poppy.ChatConversationActivity;

class ChatViewTouchListener implements OnTouchListener {
	
	final ChatMessageView owner;
	ChatViewTouchListener(ChatMessageView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			owner.hideKeyboard();
			try {
				((ChatConversationActivity)owner.context).cancelNotificationIfNeeded();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Returning false leaves the event unconsumed, so clicks and scrolling still work.
		return false;
	}

}
