/*
 * Click handler for the popup's full-size root view; a click on it starts DropDownPopup's
 * slide-out dismissal.
 */
package com.melvolix.poppy.widget;

import android.view.View;

class PopupOverlayClickListener implements View.OnClickListener {
	final DropDownPopup owner;

	PopupOverlayClickListener(DropDownPopup owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		this.owner.dismiss();
	}
}
