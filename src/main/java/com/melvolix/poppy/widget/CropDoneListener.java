/*
 * Finishes cropping by passing the cropped bitmap to the view's listener, which must be set. It
 * then clears the image, resets cropping and hides the view.
 */
package com.melvolix.poppy.widget;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;

class CropDoneListener implements OnClickListener {
	
	final CropView owner;
	
	CropDoneListener(CropView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Bitmap bitmap = owner.cropImage.getCroppedImage();
		owner.listener.onCropped(bitmap);
		owner.cropImage.setImageBitmap(null);
		owner.cropping = false;
		owner.setVisibility(View.GONE);
	}
}
