/*
 * Drawer popup callback for the chat fragment whose show and dismiss handlers do nothing.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.widget.DropDownPopup;

class NavDrawerNoOpListener implements DropDownPopup.PopupCallback {
	final ChatFragment host;

	NavDrawerNoOpListener(ChatFragment host) {
		this.host = host;
	}

	public void onShow() {
	}

	public void onDismiss() {
	}
}
