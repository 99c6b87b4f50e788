package com.melvolix.poppy;

import com.melvolix.poppy.widget.NavDrawer;

class NavDrawerNoOpListener implements NavDrawer.PopupCallback {
	final ChatFragment host;

	NavDrawerNoOpListener(ChatFragment host) {
		this.host = host;
	}

	/**
	 * Both callbacks do nothing, and the host is stored but unused.
	 */
	public void onShow() {
	}

	public void onDismiss() {
	}
}
