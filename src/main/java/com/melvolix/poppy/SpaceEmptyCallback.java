/*
 * Popup callback for the friend space that keeps a reference to the activity; both its show and
 * dismiss events do nothing.
 */
package com.melvolix.poppy;

import com.melvolix.poppy.widget.DropDownPopup;

class SpaceEmptyCallback implements DropDownPopup.PopupCallback{
	final FriendSpaceActivity activity;
	SpaceEmptyCallback(FriendSpaceActivity activity){
		this.activity = activity;
	}
	@Override
	public void onShow() {
	}

	@Override
	public void onDismiss() {
	}
}
