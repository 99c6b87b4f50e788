/*
 * Posted by DropDownPopup.show; sets a black backdrop at alpha 30 of 255 on the root view, then
 * slides the content in.
 */
package com.melvolix.poppy.widget;

import android.graphics.Color;

class ShowDimRunnable implements Runnable {
	final DropDownPopup owner;

	ShowDimRunnable(DropDownPopup owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.rootView.setBackgroundColor(Color.argb(30, 0, 0, 0));
		this.owner.slideIn();
	}
}
