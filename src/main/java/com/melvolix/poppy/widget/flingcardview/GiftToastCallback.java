/*
 * Shows a toast after a gift call: on success a fixed label followed by giftCount, on failure the
 * error text as given.
 */
package com.melvolix.poppy.widget.flingcardview;

import com.melvolix.image.ResultCallback;
import com.melvolix.poppy.lib.ToastUtil;

class GiftToastCallback implements ResultCallback {
	final FlingCardItemView view;
	final int giftCount;

	GiftToastCallback(FlingCardItemView view, int giftCount) {
		this.view = view;
		this.giftCount = giftCount;
	}

	@Override
	public void onSuccess(Object obj) {
		ToastUtil.show(view.getContext(), "送花x"+giftCount);
	}

	@Override
	public void onError(String error) {
		ToastUtil.show(view.getContext(), error);
	}
}
