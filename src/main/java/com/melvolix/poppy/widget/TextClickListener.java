/*
 * Click handler that forwards each click to the owning text message view's handleClick.
 */
package com.melvolix.poppy.widget;

import android.view.View;
import android.view.View.OnClickListener;

class TextClickListener implements OnClickListener {
	
	final ChatMessageText owner;
	
	TextClickListener(ChatMessageText owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.handleClick();
	}
}
