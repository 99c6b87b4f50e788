/*
 * Click handler that cancels the owning CropView, which hides it and calls the listener's
 * onCancelled.
 */
package com.melvolix.poppy.widget;

import android.view.View;
import android.view.View.OnClickListener;

class CropCancelListener implements OnClickListener {
	
	final CropView owner;
	
	CropCancelListener(CropView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.cancel();
	}
}
