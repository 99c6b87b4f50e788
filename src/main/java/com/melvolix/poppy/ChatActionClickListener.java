/*
 * Click handler that toggles its ChatFragment's drawer on every click, whichever view was tapped.
 */
package com.melvolix.poppy;

import android.view.View;

class ChatActionClickListener implements View.OnClickListener {
	final ChatFragment host;

	ChatActionClickListener(ChatFragment host) {
		this.host = host;
	}

	public void onClick(View v) {
		host.toggleDrawer();
	}
}
