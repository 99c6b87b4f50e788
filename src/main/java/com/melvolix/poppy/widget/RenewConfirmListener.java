/*
 * Confirm-button handler for the renew prompt: asks the gallery view to extend the image's expiry,
 * with RenewCallback closing the detail dialog afterwards.
 */
package com.melvolix.poppy.widget;

import android.content.DialogInterface;

class RenewConfirmListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.manager.extendExpire(new RenewCallback(this));
	}

	final ImageDetailDialog owner;

	RenewConfirmListener(ImageDetailDialog detailDialog) {
		owner = detailDialog;
	}
}
