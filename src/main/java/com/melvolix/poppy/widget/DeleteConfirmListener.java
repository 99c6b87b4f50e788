/*
 * Confirm-button handler for the delete prompt: asks the gallery view held by the detail dialog to
 * delete its image, reporting through ToastReloadCallback.
 */
package com.melvolix.poppy.widget;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.manager.deleteImage(new ToastReloadCallback(this));
	}

	final ImageDetailDialog owner;

	DeleteConfirmListener(ImageDetailDialog detailDialog) {
		owner = detailDialog;
	}
}
