/*
 * Tap handler with the same effect as a text click: it calls handleClick on its owning view.
 */
package com.melvolix.poppy.widget;

import android.view.View;
import android.view.View.OnClickListener;

class TextTapListener implements OnClickListener {
	
	final ChatMessageText owner;
	
	TextTapListener(ChatMessageText owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.handleClick();
	}
}
