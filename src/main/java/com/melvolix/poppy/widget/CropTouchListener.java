/*
 * Consumes every touch on the crop layout while the view is shown, so touches don't reach views
 * underneath.
 */
package com.melvolix.poppy.widget;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class CropTouchListener implements OnTouchListener {

	final CropView owner;
	
	CropTouchListener(CropView owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return owner.isShown();
	}
}
