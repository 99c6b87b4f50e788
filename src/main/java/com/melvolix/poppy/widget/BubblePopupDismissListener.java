/*
 * Click handler that closes its BubblePopup through dismiss, so shown is reset and onHide fires.
 */
package com.melvolix.poppy.widget;

import android.view.View;
import android.view.View.OnClickListener;

class BubblePopupDismissListener implements OnClickListener {
	
	final BubblePopup owner;
	
	BubblePopupDismissListener(BubblePopup owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.dismiss();
	}

}
