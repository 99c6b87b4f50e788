/*
 * When the viewer dialog is cancelled, for example with back, it fully dismisses the viewer,
 * dropping its dialog and leaving fullscreen.
 */
package com.melvolix.poppy.widget;

import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnCancelListener {

	final SpaceImageViewer viewer;
	
	DismissOnCancelListener(SpaceImageViewer viewer){
		this.viewer = viewer;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		viewer.dismissViewer();
	}

}
