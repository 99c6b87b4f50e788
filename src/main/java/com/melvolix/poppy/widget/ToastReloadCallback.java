/*
 * Result callback that closes its host listener's owner on both outcomes; on error it first shows
 * the message as a long toast.
 */
package com.melvolix.poppy.widget;

import android.widget.Toast;

import com.melvolix.image.ResultCallback;

class ToastReloadCallback implements ResultCallback {

	final DeleteConfirmListener host;

	ToastReloadCallback(DeleteConfirmListener host) {
		this.host = host;
	}

	@Override
	public void onSuccess(Object retValue) {
		host.owner.dismiss();
	}

	@Override
	public void onError(String errMsg) {
		Toast.makeText(host.owner.context, errMsg, Toast.LENGTH_LONG).show();
		host.owner.dismiss();
	}

}
