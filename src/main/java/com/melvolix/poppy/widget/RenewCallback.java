/*
 * Result of the renew request: either way the image detail dialog is dismissed, and on error the
 * message is first shown as a long toast.
 */
package com.melvolix.poppy.widget;

import android.widget.Toast;

import com.melvolix.image.ResultCallback;

class RenewCallback implements ResultCallback {

	@Override
	public void onError(String message) {
		Toast.makeText(owner.owner.context, message, Toast.LENGTH_LONG)
				.show();
		owner.owner.dismiss();
	}

	@Override
	public void onSuccess(Object result) {
		owner.owner.dismiss();
	}

	final RenewConfirmListener owner;
	RenewCallback(RenewConfirmListener renewconfirmlistener) {
		owner = renewconfirmlistener;
	}
}
