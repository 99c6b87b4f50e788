/*
 * Click handler for the rotate button; each click calls the crop image's a method with 90.
 */
package com.melvolix.poppy.widget;

import android.view.View;
import android.view.View.OnClickListener;

class CropRotateListener implements OnClickListener {
	
	final CropView owner;
	
	CropRotateListener(CropView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		owner.cropImage.a(90);
	}
}
