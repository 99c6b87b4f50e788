/*
 * Lets a tap anywhere on the clickable overlay dismiss the guide through its manager.
 */
package com.melvolix.poppy.widget.guide;

import android.view.View;

class OverlayClickListener implements View.OnClickListener {

	final UserGuideManager manager;

	OverlayClickListener(UserGuideManager userguidemanager) {
		manager = userguidemanager;
	}

	@Override
	public void onClick(View view) {
		manager.dismiss();
	}
}
