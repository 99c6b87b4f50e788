/*
 * Global-layout listener that, on the first layout pass, sizes an MEditText to match two other
 * views in the Activity: height from one, width from the other. The context must be an Activity.
 * The listener unregisters itself from the decor view's observer, so it runs only once.
 */
package com.melvolix.poppy.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

class ResizeOnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final Context context;

	final MEditText editText;

	final int heightViewId;

	final int widthViewId;

	@SuppressWarnings("deprecation")
	public void onGlobalLayout() {
		((Activity) context).getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this); // 暂时只要一次回调
		View heightView = ((Activity) context).findViewById(heightViewId);
		View widthView = ((Activity) context).findViewById(widthViewId);
		// A missing view, or a size of 0 from a view not yet laid out, leaves that dimension
		// unchanged.
		if ((heightView != null) && (heightView.getHeight() > 0)) {
			editText.getLayoutParams().height = heightView.getHeight();
			editText.requestLayout();
		}
		if ((widthView != null) && (widthView.getWidth() > 0)) {
			editText.getLayoutParams().width = widthView.getWidth(); // 动态设置宽度
			editText.requestLayout();
		}
	}

	ResizeOnLayoutListener(MEditText editText, Context context, int heightViewId, int widthViewId) {
		this.editText = editText;
		this.context = context;
		this.heightViewId = heightViewId;
		this.widthViewId = widthViewId;
	}
}
