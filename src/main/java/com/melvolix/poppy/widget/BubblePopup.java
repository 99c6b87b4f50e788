/*
 * Shows an inflated layout as a small non-focusable popup, centred horizontally over an anchor
 * view and sitting just above it. Tapping the content itself dismisses it, and show and dismiss
 * keep the shown flag and the listener callbacks in step.
 */
package com.melvolix.poppy.widget;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.melvolix.poppy.R;
import com.melvolix.poppy.lib.ScreenUtils;

public class BubblePopup {

	private PopupWindow popupWindow;
	private Context context;
	private View contentView;
	private BubblePopupListener listener;
	public boolean shown = false;
	
	public void setListener(BubblePopupListener listener) {
		this.listener = listener;
	}

	public BubblePopup(Context context, int layout) {
		this.context = context;
		this.contentView = LayoutInflater.from(this.context).inflate(layout, null);
		configure();
	}
	
	private void configure() {
		
		popupWindow = new PopupWindow(
				contentView, 
				LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT, 
				false);
		
		popupWindow.setAnimationStyle(R.style.AnimationFade);
		popupWindow.setOutsideTouchable(true);
		contentView.setOnClickListener(new BubblePopupDismissListener(this));
	}
	
	public void show(View anchor) {
		shown = true;
		Point point = ScreenUtils.getViewPosition(anchor);
		// The content is measured with unspecified specs so its natural size is known before the
		// window is shown.
		contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		// Example: an anchor at x 100 that is 80 px wide and content 120 px wide give x = 100 + 40
		// - 60 = 80, so both centres line up. y puts the popup's bottom edge on the anchor's top.
		int x = point.x + (anchor.getWidth() / 2) - (contentView.getMeasuredWidth() / 2);
		int y = point.y - contentView.getMeasuredHeight();
		popupWindow.showAtLocation(anchor.getRootView(), Gravity.NO_GRAVITY, x, y);
		if (listener != null) listener.onShow();
	}
	
	public void dismiss() {
		shown = false;
		popupWindow.dismiss();
		if (listener != null) listener.onHide();
	}
	
	public void setChildClickListener(int resId, OnClickListener listener) {
		View child = contentView.findViewById(resId);
		if (child != null) child.setOnClickListener(listener);
	}
	
	public interface BubblePopupListener {
		void onShow();
		void onHide();
	}
}
